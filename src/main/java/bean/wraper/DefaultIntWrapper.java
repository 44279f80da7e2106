package bean.wraper;

/**
 * Wraps a plain number result; 1 means success.
 */
public class DefaultIntWrapper extends BaseWrapper {
	/**
	 * data is 0 when never set, which does not read as success.
	 */
	private int data;
	
	public int getData() {
		return data;
	}
	public void setData(int data) {
		this.data = data;
	}
}
