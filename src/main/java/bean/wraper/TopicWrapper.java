package bean.wraper;

import bean.Topic;

/**
 * Topic专题封装类
 */
public class TopicWrapper extends BaseWrapper {
	/**
	 * Holds a single Topic; null when absent from the response.
	 */
	private Topic data;

	public Topic getData() {
		return data;
	}

	public void setData(Topic data) {
		this.data = data;
	}

}
