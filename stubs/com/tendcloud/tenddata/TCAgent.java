// Stand-in for the TalkingData analytics SDK (com.tendcloud.tenddata.TCAgent): no reporting, only a debug log.
package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

public class TCAgent {
    public static boolean LOG_ON = true;

    public static void init(Context context) {
        log("init");
    }

    /**
     * No handler is installed, so uncaught exceptions are never reported, whatever the flag says.
     */
    public static void setReportUncaughtExceptions(boolean report) {
        log("reportUncaughtExceptions " + report);
    }

    public static void onPageStart(Context context, String pageName) {
        log("pageStart " + pageName);
    }

    public static void onPageEnd(Context context, String pageName) {
        log("pageEnd " + pageName);
    }

    private static void log(String msg) {
        if (LOG_ON)
            Log.d("TCAgent", msg);
    }
}
