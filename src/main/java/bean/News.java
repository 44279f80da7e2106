package bean;

import java.io.Serializable;

/**
 * A news item or article opened in a detail screen; built by hand, read from the page's jsinfo and passed in Intents.
 */
public class News implements Serializable{
	private String id;
	private String tid;
	private String title;
	private String summary;
	private String img;
	/**
	 * comments_num is an int here, while TabTopicItem keeps its counters as strings.
	 */
	private int comments_num;
	private String attention;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTid() {
		return tid;
	}
	public void setTid(String tid) {
		this.tid = tid;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getSummary() {
		return summary;
	}
	public void setSummary(String summary) {
		this.summary = summary;
	}
	public String getImg() {
		return img;
	}
	public void setImg(String img) {
		this.img = img;
	}
	public int getComments_num() {
		return comments_num;
	}
	public void setComments_num(int comments_num) {
		this.comments_num = comments_num;
	}
	public String getAttention() {
		return attention;
	}
	public void setAttention(String attention) {
		this.attention = attention;
	}
	/**
	 * Whether the item belongs to a topic that can be opened.
	 */
	public boolean ableWa() {
		// Null and empty tid both mean no topic; a tid of spaces still counts as one.
		return tid != null && !tid.isEmpty();
	}
}
