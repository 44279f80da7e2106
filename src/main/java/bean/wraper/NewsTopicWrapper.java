/*
 * Holds a list of NewsTopic in a data field, read and replaced through a getter and setter storing
 * it as given.
 */
package bean.wraper;

import bean.NewsTopic;

import java.util.ArrayList;

public class NewsTopicWrapper extends BaseWrapper {
    private ArrayList<NewsTopic> data;

    public ArrayList<NewsTopic> getData() {
        	return data;
    	}

    public void setData(ArrayList<NewsTopic> data) {
        	this.data = data;
    	}
}
