package bean.wraper;

import bean.ShareInfo;

/**
 * Wraps ShareInfo
 */
public class ShareInfoWrapper extends BaseWrapper {
	/**
	 * Single share payload; stays null until the setter is called.
	 */
	private ShareInfo data;

    public ShareInfo getData() {
        	return data;
    	}

    public void setData(ShareInfo data) {
        	this.data = data;
    	}
}
