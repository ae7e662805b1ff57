/*
 * Time helpers: an integer division of a millisecond gap into units, a coarse label for the time
 * left before an expiry given in seconds, and formatting of a seconds timestamp string.
 */
package aiqu.api;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {
    // time units
    public static long elapsedUnits(Long from, Long to, int units) {
        // Both Longs are unboxed, so a null throws NullPointerException; the division truncates,
        // e.g. from 0, to 150000, units 60000 gives 2.
        return (to - from) / units;
    }

    // converter
    public static Long toMillis(Date date) {
        return date.getTime();
    }

    // return text of remaining time until expiry
    public static String getExpireText(long from, long to) {
        // convert to milliseconds
        to = to * 1000;
        // from is in milliseconds while to arrives in seconds, so to is scaled first.
        if (from >= to) {
            return "已过期";
        } else {

            long minute = 60 * 1000; // min
            long hour = 60 * minute; // 60min

            long minutes = elapsedUnits(from, to, (int) minute);
            // Less than one whole minute left is reported as expired.
            if (minutes == 0) {
                return "已过期";
            } else {
                if (minutes < 60) {
                    return minutes + "分钟后过期";
                } else {
                    // The same variable is reused for whole hours, e.g. 90 minutes left gives 1.
                    minutes = elapsedUnits(from, to, (int) hour);
                    if (minutes < 24) {
                        return minutes + "小时后过期";
                    } else if (minutes < 48) {
                        return "2天后过期";
                    } else if (minutes < 72) {
                        return "3天后过期";
                    } else if (minutes < 96) {
                        return "4天后过期";
                    } else if (minutes < 120) {
                        return "5天后过期";
                    } else {
                        // 120 hours or more gives null, so callers must handle a null label.
                        return null;
                    }
                }
            }
        }
    }

    public static String formatTimestamp(String timestamp, String dateFormat){
        //注意：我们将要格式化的时间戳是10位，但是接受的条件是收到的13位数的时间戳，所以在此先把要格式化的时间戳，后面添加上三个零，保持时间戳是13位数。
        long timestampL = Long.valueOf(timestamp+"000");//记住一点Long类型的时间戳后面不能跟L
        // The pattern is applied in the default locale and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        return sdf.format(new Date(timestampL));
    }
}
