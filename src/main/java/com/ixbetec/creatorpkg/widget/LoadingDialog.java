/*
 * Keeps at most one loading dialog in a static field. show hands back the existing one while it is
 * still showing, and otherwise builds a new full-size dialog from the loading layout with its text
 * hidden; dismiss cancels it and clears the field.
 */
package com.ixbetec.creatorpkg.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixbetec.creatorpkg.R;

public class LoadingDialog {
    private static Dialog dialog = null;

    public static Dialog show(Activity act, boolean cancelable) {
        // A second call while the first dialog shows returns it unchanged, so that call's
        // cancelable argument and activity are ignored.
        if (dialog != null && dialog.isShowing()) {
            return dialog;
        }
        LayoutInflater inflater = LayoutInflater.from(act);
        View v = inflater.inflate(R.layout.dialog_loading, null);// 得到加载view
        TextView tv_loading_dialog_text = v.findViewById(R.id.id_tv_loading_dialog_text);
        tv_loading_dialog_text.setVisibility(View.GONE);
        // 创建自定义样式dialog
        dialog = new Dialog(act, R.style.CustomProgressDialog);
        dialog.setCancelable(cancelable);// 是否按返回键消失
        // Touches outside never close it; only the back key can, and only when cancelable is true.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));// 设置L布局
        dialog.show();
        return dialog;
    }

    public static void dismiss() {
        if (dialog != null) {
            // cancel also fires any cancel listener; the reference is dropped so that the dialog
            // does not hold on to its activity.
            dialog.cancel();
            dialog = null;
        }
    }
}
