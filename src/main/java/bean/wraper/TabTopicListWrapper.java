/*
 * Carries an ArrayList of TabTopicItem entries as data together with the inherited Error.
 */
package bean.wraper;

import bean.TabTopicItem;

import java.util.ArrayList;

public class TabTopicListWrapper extends BaseWrapper {
	private ArrayList<TabTopicItem> data;

	public ArrayList<TabTopicItem> getData() {
		return data;
	}

	public void setData(ArrayList<TabTopicItem> data) {
		this.data = data;
	}

}
