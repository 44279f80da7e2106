/*
 * Pairs a single News object as data with the inherited Error.
 */
package bean.wraper;

import bean.News;

public class NewsItemWrapper extends BaseWrapper {
	private News data;

	public News getData() {
		return data;
	}

	public void setData(News data) {
		this.data = data;
	}

}
