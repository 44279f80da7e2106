package bean;

import java.io.Serializable;

/**
 * The app's version, sent to the server as the LXWAPP header.
 */
public class AppInfo implements Serializable{
	/**
	 * Serializable, so an instance can go into a Bundle or Intent as is.
	 */
	private String api;
	private int vcode;
	private String vname;
	
	public String getApi() {
		return api;
	}
	public void setApi(String api) {
		this.api = api;
	}
	public int getVcode() {
		return vcode;
	}
	public void setVcode(int vcode) {
		this.vcode = vcode;
	}
	public String getVname() {
		return vname;
	}
	public void setVname(String vname) {
		this.vname = vname;
	}
}
