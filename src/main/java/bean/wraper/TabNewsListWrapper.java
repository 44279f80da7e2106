/*
 * Carries an ArrayList of TabHybridItem entries as data; the setter stores the given list
 * reference as is.
 */
package bean.wraper;

import bean.TabHybridItem;

import java.util.ArrayList;

/**
 * 封装TabNews列表返回的结构
 */
public class TabNewsListWrapper extends BaseWrapper {
	private ArrayList<TabHybridItem> data;

	public ArrayList<TabHybridItem> getData() {
		return data;
	}

	public void setData(ArrayList<TabHybridItem> data) {
		this.data = data;
	}

}
