/*
 * Static helpers that lay content out under the status bar and switch its icons dark.
 * setStatusBarTransparent picks a path by API level and device brand: up to API 23 on brands other
 * than the two checked, it gives a semi-transparent black or translucent bar and leaves the icons
 * alone. Otherwise it makes the bar fully transparent and calls setStatusBarDarkMode with true,
 * which applies brand-specific hidden window flags through reflection and, on API 23 and up, the
 * standard light-status-bar flag.
 */
package com.ixbetec.creatorpkg.widget;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.ixbetec.creatorpkg.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class WindowHelper {
    private final static int transparent = Color.parseColor("#00000000");

    /**
     * 设置透明状态栏
     */
    public static void setStatusBarTransparent(Activity activity) {
        Window window = activity.getWindow();
        // Brand names are upper-cased before comparison, so case does not matter. For example, an
        // unlisted brand on API 23 takes the first branch, while any device on API 24 takes the
        // else branch.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M && !Build.BRAND.toUpperCase().equals("MEIZU") && !Build.BRAND.toUpperCase().equals("XIAOMI")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The translucent flag is cleared because a window with it set does not show the
                // color given to setStatusBarColor.
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                //设置状态栏颜色
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(ContextCompat.getColor(activity, R.color.black_alpha30));
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // API 19 and 20 have no setStatusBarColor, so only the translucent flag is set;
                // below API 19 nothing changes here.
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.clearFlags((WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION));
                // LAYOUT_STABLE with LAYOUT_FULLSCREEN lets content draw under the status bar
                // while keeping insets fixed, and this call replaces any system UI flags already
                // set.
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                window.setStatusBarColor(ContextCompat.getColor(activity, R.color.transparent));
            }
            // Runs for every device on this branch, including those below API 21, where only the
            // brand hooks can take effect.
            WindowHelper.setStatusBarDarkMode(activity, true);
        }
    }


    /**
     * 设置状态栏黑色字体图标，
     * 适配MIUI、Flyme和6.0以上版本其他Android
     */
    public static void setStatusBarDarkMode(Activity activity, boolean darkmode) {
        // The two brand checks and the API 23 check are separate ifs, so a listed brand on API 23
        // or later gets both. With darkmode true, the API 23 branch replaces all system UI flags
        // with light status bar plus layout fullscreen, dropping the LAYOUT_STABLE that
        // setStatusBarTransparent set.
        Window window = activity.getWindow();
        if (Build.BRAND.toUpperCase().equals("XIAOMI")) {
            try {
                Class<? extends Window> clazz = window.getClass();
                Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                // Any missing class, field or method throws and is only printed, and the method
                // goes on to the next step.
                int darkModeFlag = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(layoutParams);

                Method setExtraFlags = clazz.getMethod("setExtraFlags", int.class, int.class);
                if (darkmode) {
                    setExtraFlags.invoke(window, darkModeFlag, darkModeFlag);//状态栏透明且黑色字体
                } else {
                    setExtraFlags.invoke(window, 0, darkModeFlag);//清除黑色字体
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (Build.BRAND.toUpperCase().equals("MEIZU")) {
            try {
                WindowManager.LayoutParams lp = window.getAttributes();
                Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                // The bit is a static field, read with a null instance. The window's flags are
                // ORed with it to set it or ANDed with its complement to clear it, then written
                // back through setAttributes so the window picks them up.
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                if (darkmode) {
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                window.setAttributes(lp);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //android6.0（23）以上版本，直接用系统API
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Passing false clears only the light-bar flag, keeping the other flags.
            if (darkmode) {
                /**白底黑字*/
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            } else {
                window.getDecorView().setSystemUiVisibility(window.getDecorView().getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
    }
}
