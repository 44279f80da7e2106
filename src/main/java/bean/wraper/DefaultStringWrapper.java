package bean.wraper;

/**
 * Wraps a plain string result.
 */
public class DefaultStringWrapper extends BaseWrapper {
	/**
	 * data stays null when never set.
	 */
	private String data;
	
	public String getData() {
		return data;
	}
	public void setData(String data) {
		this.data = data;
	}
}
