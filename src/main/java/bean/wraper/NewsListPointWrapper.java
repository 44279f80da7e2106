/*
 * Holds a list of TabPointNewsItem in a data field, read and replaced through a getter and setter
 * storing it as given.
 */
package bean.wraper;

import bean.TabPointNewsItem;

import java.util.ArrayList;

public class NewsListPointWrapper extends BaseWrapper {

    private ArrayList<TabPointNewsItem> data;

    public ArrayList<TabPointNewsItem> getData() {
        	return data;
    	}

    public void setData(ArrayList<TabPointNewsItem> data) {
        	this.data = data;
    	}
}
