package bean;

import java.io.Serializable;

/**
 * A third-party account bound to the user: type is qq, weixin or sinawb.
 */
public class OAuthInfo implements Serializable{
	/**
	 * type is a plain string; compare it with equals against qq, weixin or sinawb.
	 */
	private String type;
	private String external_name;
	
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getExternal_name() {
		return external_name;
	}
	public void setExternal_name(String external_name) {
		this.external_name = external_name;
	}
}
