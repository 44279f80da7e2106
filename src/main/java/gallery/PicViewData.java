package gallery;

import java.util.ArrayList;

/**
 * The pictures a page asks to view (jsimgview): their urls and the one to show first.
 */
public class PicViewData {
	/**
	 * index is a position in imgs; nothing here checks it against the list size.
	 */
	private int index;
	private ArrayList<String> imgs;

	public int getIndex() {
		return index;
	}
	public void setIndex(int index) {
		this.index = index;
	}
	public ArrayList<String> getImgs() {
		return imgs;
	}
	public void setImgs(ArrayList<String> imgs) {
		this.imgs = imgs;
	}
}
