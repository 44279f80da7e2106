package common;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {
    public static String autoFormat(long timestamp)
    {
        // Age in seconds. Future timestamps make it zero or negative and fall through to the date
        // format.
        long time = (new Date().getTime() - timestamp) / 1000;
        String result;
        double multiper;
        int minute = 60;
        int hour = minute * 60;
        int day = hour * 24;

        if (time > 0 && time < hour)
        {
            // Integer division already floors, so 119 s gives 1 minute and under 60 s shows just
            // now.
            multiper = Math.floor(time / minute);
            result = multiper == 0 ? "刚刚" : (int) multiper + "分钟前";
        }
        else if (time > 0 && time < day)
        {
            multiper = Math.floor(time / hour);
            result = (int) multiper + "小时前";
        }
        else if (time > 0 && time < 172800)
        {
            result = "昨天";
        }
        else if (time > 0 && time < 259200)
        {
            result = "前天";
        }
        else
        {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            result = sdf.format(new Date(timestamp));
        }

        return result;
    }
}
