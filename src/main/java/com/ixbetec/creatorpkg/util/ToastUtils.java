/*
 * Shows a toast with the application context from App.getInstance(), long or short depending on
 * the flag.
 */
package com.ixbetec.creatorpkg.util;

import android.widget.Toast;

import com.ixbetec.creatorpkg.app.App;

public class ToastUtils {

    public static void showToast(String toastTips,boolean tipsShouldLong){
        if(tipsShouldLong){
            Toast.makeText(App.getInstance(), toastTips, Toast.LENGTH_LONG).show();
        }else{
            Toast.makeText(App.getInstance(), toastTips, Toast.LENGTH_SHORT).show();
        }
    }

}
