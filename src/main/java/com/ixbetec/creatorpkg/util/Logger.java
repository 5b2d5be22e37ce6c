/*
 * Debug logger under one tag; the enabled switch is static, so setEnabled(false) silences every
 * instance, and String.valueOf turns a null message into "null".
 */
package com.ixbetec.creatorpkg.util;

import android.util.Log;

/**
 * 日志工具，关闭时不输出
 */
public class Logger {

    private static final String TAG = "creatorpkg";
    private static boolean enabled = true;
    private static Logger instance;

    public static void setEnabled(boolean enabled) {
        Logger.enabled = enabled;
    }

    public synchronized static Logger getInstance() {
        if (instance == null)
            instance = new Logger();
        return instance;
    }

    public void log(String msg) {
        if (enabled)
            Log.d(TAG, String.valueOf(msg));
    }
}
