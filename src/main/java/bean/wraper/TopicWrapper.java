/*
 * Pairs one Topic object as data with the Error from BaseWrapper.
 */
package bean.wraper;

import bean.Topic;

/**
 * Topic专题封装类
 */
public class TopicWrapper extends BaseWrapper {
	private Topic data;

	public Topic getData() {
		return data;
	}

	public void setData(Topic data) {
		this.data = data;
	}

}
