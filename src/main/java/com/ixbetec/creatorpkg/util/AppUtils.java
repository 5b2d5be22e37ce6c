/*
 * Static helpers that read this app's package info through App.getInstance() and put plain text on
 * the clipboard.
 */
package com.ixbetec.creatorpkg.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.ixbetec.creatorpkg.app.App;

public class AppUtils {

    public static String getUserAgent(){
        StringBuilder builder = new StringBuilder();
        PackageManager packageManager = App.getInstance().getPackageManager();
        PackageInfo packageInfo;
        // Text is appended only after getPackageInfo succeeds, so a failed lookup returns an empty
        // string. For example, release 9 and versionName 2.1.0 give Android9/Version2.1.0, with no
        // separators added.
        try {
            packageInfo = packageManager.getPackageInfo(App.getInstance().getPackageName(), 0);
            builder.append("Android");
            builder.append(Build.VERSION.RELEASE);
            builder.append("/Version");
            builder.append(packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return builder.toString();
    }

    public static String getVersionName(){
        PackageManager packageManager = App.getInstance().getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(App.getInstance().getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Reached only when the package lookup throws.
        return "";
    }

    public static void copyToClipboard(ClipboardManager clipboardManager,String textToCopy){
        // A null manager makes this a no-op. The clip has no label and replaces the current
        // primary clip.
        if(clipboardManager!=null){
            ClipData clip = ClipData.newPlainText(null, textToCopy);
            clipboardManager.setPrimaryClip(clip);
        }
    }

}
