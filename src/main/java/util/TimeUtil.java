package util;

import java.util.Calendar;

public class TimeUtil {

	private static Calendar cale = Calendar.getInstance();

	public static int getYear(long milliseconds) {
		cale.setTimeInMillis(milliseconds);
		return cale.get(Calendar.YEAR);
	}
}
