/*
 * Holds one topic row as a Serializable bean with no logic. The comment and star counts are
 * strings rather than numbers, so callers show them as received and must parse them before doing
 * arithmetic. mtime is the only numeric field, a long.
 */
package bean;

import java.io.Serializable;

/**
 * A topic row of a list, a search result or a related topic; the counters are kept as supplied strings.
 */
public class TabTopicItem implements Serializable{
	private String id;
	private String title;
	private String summary;
	private String img;
	/**
	 * Two counters are strings: a value that is not a number is kept as is and never rejected.
	 */
	private String comments_num;
	private String star_num;
	private long mtime;
	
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
	public String getComments_num() {
		return comments_num;
	}
	public void setComments_num(String comments_num) {
		this.comments_num = comments_num;
	}
	public String getStar_num() {
		return star_num;
	}
	public void setStar_num(String star_num) {
		this.star_num = star_num;
	}
	public long getMtime() {
		return mtime;
	}
	public void setMtime(long mtime) {
		this.mtime = mtime;
	}
}
