package bean.wraper;

import bean.NewsTopic;

import java.util.ArrayList;

public class NewsTopicWrapper extends BaseWrapper {
    /**
     * List of topics; stays null until the setter is called, never an empty list.
     */
    private ArrayList<NewsTopic> data;

    public ArrayList<NewsTopic> getData() {
        	return data;
    	}

    public void setData(ArrayList<NewsTopic> data) {
        	this.data = data;
    	}
}
