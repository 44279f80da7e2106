/*
 * Holds one timeline entry of a topic: id, title, img and a millisecond time, plus a keynode flag
 * that marks an entry as a key point of the timeline. The class has no logic.
 */
package bean;

import java.io.Serializable;

/**
 * One news entry of a topic's timeline; time is in milliseconds.
 */
public class TopicNewsItem implements Serializable{
	private String id;
	private String title;
	private String img;
	private long time;
	/**
	 * keynode defaults to false when the flag is never set.
	 */
	private boolean keynode;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getImg() {
		return img;
	}
	public void setImg(String img) {
		this.img = img;
	}
	public long getTime() {
		return time;
	}
	public void setTime(long time) {
		this.time = time;
	}
	public boolean isKeynode() {
		return keynode;
	}
	public void setKeynode(boolean keynode) {
		this.keynode = keynode;
	}
}
