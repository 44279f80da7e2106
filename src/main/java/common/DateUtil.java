/*
 * Formats a millisecond timestamp as Chinese relative text for ages under three days, and as a
 * yyyy-MM-dd date otherwise.
 */
package common;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {
    public static String autoFormat(long timestamp)
    {
        // Age in seconds; a future timestamp falls through to the date format.
        long time = (new Date().getTime() - timestamp) / 1000;
        String result;
        double count;
        int minute = 60;
        int hour = minute * 60;
        int day = hour * 24;

        if (time > 0 && time < hour)
        {
            // time and minute are whole numbers, so the division already truncates: 3599 s gives
            // 59, and 59 s gives 0, which shows 刚刚.
            count = Math.floor(time / minute);
            result = count == 0 ? "刚刚" : (int) count + "分钟前";
        }
        else if (time > 0 && time < day)
        {
            count = Math.floor(time / hour);
            result = (int) count + "小时前";
        }
        else if (time > 0 && time < 172800)
        {
            // 172800 and 259200 are two and three days in seconds, so an age of 30 hours shows 昨天
            // and one of 50 hours shows 前天.
            result = "昨天";
        }
        else if (time > 0 && time < 259200)
        {
            result = "前天";
        }
        else
        {
            // Used for ages of three days or more and for ages of zero or less, formatted in the
            // device's default time zone.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            result = sdf.format(new Date(timestamp));
        }

        return result;
    }
}
