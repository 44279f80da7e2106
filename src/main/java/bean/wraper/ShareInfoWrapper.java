/*
 * Holds one ShareInfo in a data field, read and replaced through a plain getter and setter.
 */
package bean.wraper;

import bean.ShareInfo;

/**
 * Wraps ShareInfo
 */
public class ShareInfoWrapper extends BaseWrapper {
	private ShareInfo data;

    public ShareInfo getData() {
        	return data;
    	}

    public void setData(ShareInfo data) {
        	this.data = data;
    	}
}
