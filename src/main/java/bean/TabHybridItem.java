/*
 * Serializable list item that normalizes server values as they are set. Image paths not containing
 * "http:" get the picture host prepended, and times given in seconds are stored in milliseconds.
 * ableWa reports whether tid is non-empty, and getTb_name falls back to "news" when no table name
 * was set.
 */
package bean;

import common.ServerConfig;

import java.io.Serializable;
import java.util.ArrayList;

public class TabHybridItem implements Serializable {

    private String id;

    private ArrayList<String> imgs;

    private String media;

    private long time;

    private String title;

    private String tid;

    private String tb_name;

    private TabTopicItem topic;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public ArrayList<String> getImgs() {
        return imgs;
    }

    public void setImgs(ArrayList<String> imgs) {
        // A null or empty list leaves imgs as it was, which is null if it was never set.
        if (imgs != null && !imgs.isEmpty()) {
            this.imgs = new ArrayList<String>(imgs.size());
            for (String url : imgs) {
                // Example: "a/1.jpg" becomes ServerConfig.PIC_HOST + "a/1.jpg", while a value
                // containing "http:" anywhere is kept unchanged.
                if (url.indexOf("http:") == -1) {
                    this.imgs.add(ServerConfig.PIC_HOST + url);
                } else {
                    this.imgs.add(url);
                }
            }
        }
    }

    public String getMedia() {
        return media;
    }

    public void setMedia(String media) {
        this.media = media;
    }

    public long getTime() {
        return time;
    }

    /**
     * Takes seconds and stores milliseconds.
     */
    public void setTime(long time) {
        // Example: 90 becomes 90000. The multiplication is done in long arithmetic.
        this.time = 1000 * time;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public TabTopicItem getTopic() {
        return topic;
    }

    public void setTopic(TabTopicItem topic) {
        this.topic = topic;
    }

    public boolean ableWa() {
        return tid != null && !tid.isEmpty();
    }

    public String getTb_name() {
        // Both a null and an empty value return "news".
        return tb_name != null && !tb_name.isEmpty() ? tb_name : "news";
    }

    public void setTb_name(String tb_name) {
        this.tb_name = tb_name;
    }

}
