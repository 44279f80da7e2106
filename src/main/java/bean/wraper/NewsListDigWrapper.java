package bean.wraper;

import bean.TabNewsItem;

import java.util.ArrayList;

/**
 * 用于获取观点新闻列表
 */
public class NewsListDigWrapper extends BaseWrapper {

    /**
     * Holds the list of opinion-news items; stays null until the setter is called.
     */
    private ArrayList<TabNewsItem> data;

    public ArrayList<TabNewsItem> getData() {
        	return data;
    	}

    public void setData(ArrayList<TabNewsItem> data) {
        	this.data = data;
    	}
}
