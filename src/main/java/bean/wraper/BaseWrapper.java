/*
 * Holds an Error for a response; each wrapper subclass adds its own data payload.
 */
package bean.wraper;

import bean.Error;

import java.io.Serializable;

/**
 * 封装接口返回的结果
 * 
 * 
 */
public class BaseWrapper implements Serializable {
	private Error error;

	/**
	 * 
	 * @return 获取错误
	 */
	public Error getError() {
		return error;
	}

	public void setError(Error error) {
		this.error = error;
	}

}
