/*
 * Carries data as a list whose elements are MainNewsTab arrays, plus the inherited Error field.
 */
package bean.wraper;

import bean.MainNewsTab;

import java.util.List;

/**
 * 主新闻Tab的Map封装到wrapper
 */
public class NewsTabMapWrapper extends BaseWrapper {
	private List<MainNewsTab[]> data;

	public List<MainNewsTab[]> getData() {
		return data;
	}

	public void setData(List<MainNewsTab[]> data) {
		this.data = data;
	}

}
