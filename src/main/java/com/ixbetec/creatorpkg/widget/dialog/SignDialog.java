/*
 * Shows a centered, cancelable dialog from the success layout, sized to 80% of the screen width,
 * whose OK text view closes it.
 */
package com.ixbetec.creatorpkg.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixbetec.creatorpkg.R;

public class SignDialog extends Dialog {
    Context context;

    public SignDialog(Context context) {
        super(context);
        this.context = context;
        setCancelable(true);
        View signLayout = LayoutInflater.from(context).inflate(R.layout.dialog_success_layout, null);
        setContentView(signLayout);
        setupWindow();
        bindOkButton();
    }
    private void setupWindow() {
        Window dialogWindow = getWindow();
        Display d = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Casts after scaling, so a 1080-pixel-wide display gives 864 pixels.
        lp.width = (int)(d.getWidth() * 0.8);
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setAttributes(lp);
    }

    private void bindOkButton() {
        // findViewById only finds the view once setContentView has run, which is why the
        // constructor calls this last.
        final TextView tv_ok = findViewById(R.id.tv_ok);
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
