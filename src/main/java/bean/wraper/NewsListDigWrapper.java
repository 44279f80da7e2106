/*
 * Holds a list of TabNewsItem in a data field, read and replaced through a getter and setter
 * storing it as given.
 */
package bean.wraper;

import bean.TabNewsItem;

import java.util.ArrayList;

/**
 * 用于获取观点新闻列表
 */
public class NewsListDigWrapper extends BaseWrapper {

    private ArrayList<TabNewsItem> data;

    public ArrayList<TabNewsItem> getData() {
        	return data;
    	}

    public void setData(ArrayList<TabNewsItem> data) {
        	this.data = data;
    	}
}
