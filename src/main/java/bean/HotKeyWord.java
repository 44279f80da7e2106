/*
 * Serializable holder for a hot-search entry: the two strings hot and kw, with plain accessors.
 */
package bean;

import java.io.Serializable;

public class HotKeyWord implements Serializable{
	private String hot;
	private String kw;
	
	public String getHot() {
		return hot;
	}
	public void setHot(String hot) {
		this.hot = hot;
	}
	public String getKw() {
		return kw;
	}
	public void setKw(String kw) {
		this.kw = kw;
	}
}
