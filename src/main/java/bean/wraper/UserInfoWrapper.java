package bean.wraper;

import bean.UserInfo;

/**
 * Wraps the user returned by /login and /userinfo.
 */
public class UserInfoWrapper extends BaseWrapper {
	/**
	 * data stays null when never set.
	 */
	private UserInfo data;
	
	public UserInfo getData() {
		return data;
	}
	public void setData(UserInfo data) {
		this.data = data;
	}
}
