/*
 * Carries a list of HotKeyWord entries as data, alongside the Error inherited from BaseWrapper.
 */
package bean.wraper;

import bean.HotKeyWord;

import java.util.List;

/**
 * 热搜关键词封装类
 */
public class HotKeyWordWraper extends BaseWrapper {
	private List<HotKeyWord> data;

	public List<HotKeyWord> getData() {
		return data;
	}

	public void setData(List<HotKeyWord> data) {
		this.data = data;
	}

}
