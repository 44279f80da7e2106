package bean;

import java.io.Serializable;

/**
 * A tab of the home screen: grpshow tabs list topics, onepage tabs have no load-more.
 */
public class MainNewsTab implements Serializable{
	private int id;
	private String title;
	/**
	 * Both flags default to false: a tab without them is a plain list with load-more.
	 */
	private boolean onepage;
	private boolean grpshow;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public boolean isOnepage() {
		return onepage;
	}
	public void setOnepage(boolean onepage) {
		this.onepage = onepage;
	}
	public boolean isGrpshow() {
		return grpshow;
	}
	public void setGrpshow(boolean grpshow) {
		this.grpshow = grpshow;
	}
}
