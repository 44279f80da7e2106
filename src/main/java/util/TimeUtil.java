/*
 * Returns the calendar year of an epoch-millisecond timestamp by reusing one shared Calendar in
 * the default time zone.
 */
package util;

import java.util.Calendar;

public class TimeUtil {

	private static Calendar calendar = Calendar.getInstance();

	public static int getYear(long milliseconds) {
		calendar.setTimeInMillis(milliseconds);
		return calendar.get(Calendar.YEAR);
	}
}
