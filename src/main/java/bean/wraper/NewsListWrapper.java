/*
 * Holds one NewsTopic in a data field, read and replaced through a plain getter and setter.
 */
package bean.wraper;

import bean.NewsTopic;

public class NewsListWrapper extends BaseWrapper {

    private NewsTopic data;

    public NewsTopic getData() {
        	return data;
    	}

    public void setData(NewsTopic data) {
        	this.data = data;
    	}
}
