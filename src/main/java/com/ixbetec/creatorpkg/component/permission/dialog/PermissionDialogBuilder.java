/*
 * Collects an activity, a message and button texts, then build() makes a non-cancellable
 * AlertDialog without showing it, leaving show() to the caller.
 */
package com.ixbetec.creatorpkg.component.permission.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

/**
 * 权限被拒后的提示框：确定键打开本应用的设置页，取消键执行传入的listener
 */
public class PermissionDialogBuilder {

    private Activity activity;
    private String rationale;
    private String positiveText;
    private String negativeText;
    private DialogInterface.OnClickListener negativeListener;

    public PermissionDialogBuilder(Activity activity, String rationale) {
        this.activity = activity;
        this.rationale = rationale;
    }

    public PermissionDialogBuilder setPositiveButton(String text) {
        this.positiveText = text;
        return this;
    }

    /**
     * The listener goes to AlertDialog unchanged, so a null one just closes the dialog on tap.
     */
    public PermissionDialogBuilder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        this.negativeText = text;
        this.negativeListener = listener;
        return this;
    }

    /**
     * Builder state is read here, so the setters must come first; later calls only affect dialogs
     * built after them.
     */
    public AlertDialog build() {
        return new AlertDialog.Builder(activity)
                .setMessage(rationale)
                .setCancelable(false)
                .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A package URI for this app's own package opens the system settings on
                        // its details page, where permissions can be switched on.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivity(intent);
                    }
                })
                .setNegativeButton(negativeText, negativeListener)
                .create();
    }
}
