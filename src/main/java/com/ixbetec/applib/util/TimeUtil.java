/*
 * Turns a millisecond timestamp into a relative Chinese label within the last day and a yyyy-MM-dd
 * date beyond it.
 */
package com.ixbetec.applib.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化
 */
public class TimeUtil {

    /**
     * @param time 毫秒时间戳
     * @return 距现在的时间，如"刚刚"、"5分钟前"、"3小时前"，一天以上为日期
     */
    public static String formatTime(long time) {
        // Whole seconds, truncated: 5400 s passes the minute branch and gives 1小时前, and a future
        // time goes negative and gives 刚刚.
        long diff = (System.currentTimeMillis() - time) / 1000;
        if (diff < 60)
            return "刚刚";
        else if (diff < 60 * 60)
            return diff / 60 + "分钟前";
        else if (diff < 24 * 60 * 60)
            return diff / 3600 + "小时前";
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(time));
    }
}
