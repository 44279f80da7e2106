/*
 * Holds a list of TabCurrentNewsItem in a data field, read and replaced through a getter and
 * setter that store the list as given.
 */
package bean.wraper;

import bean.TabCurrentNewsItem;

import java.util.ArrayList;

/**
 * 用于获取时事新闻列表
 */
public class NewsListCurrentWrapper extends BaseWrapper {

    private ArrayList<TabCurrentNewsItem> data;

    public ArrayList<TabCurrentNewsItem> getData() {
        	return data;
    	}

    public void setData(ArrayList<TabCurrentNewsItem> data) {
        	this.data = data;
    	}
}
