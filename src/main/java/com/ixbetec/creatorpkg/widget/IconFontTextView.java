/*
 * Sets the typeface returned by the App singleton's getIconTypeface as soon as it is built from
 * XML, so every string it shows is drawn in that font; App.getInstance must already be usable when
 * the view is inflated.
 */
package com.ixbetec.creatorpkg.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.ixbetec.creatorpkg.app.App;

/**
 * Desc: 使用应用的图标字体显示文字
 */
public class IconFontTextView extends AppCompatTextView {

    public IconFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyIconFont(context);
    }


    private void applyIconFont(Context context) {
        setTypeface(App.getInstance().getIconTypeface());
    }
}
