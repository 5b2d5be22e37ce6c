/*
 * Converts dp and sp sizes to pixels using the application's display metrics.
 */
package com.ixbetec.creatorpkg.util;

import com.ixbetec.creatorpkg.app.App;

public class DensityUtil {
    public static int dpToPx(float dpValue) {
        final float scale = App.getInstance().getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: 10dp at density 2.75 gives
        // 27.5 + 0.5 = 28 px.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int spToPx(float spValue) {
        final float fontScale = App.getInstance().getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }
}
