/*
 * A ListView that asks for the full height of all its rows instead of scrolling itself, for use
 * inside another scrolling container.
 */
package com.ixbetec.creatorpkg.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class NestScrollListView extends ListView {

    public NestScrollListView(Context context) {
        super(context);
    }

    public NestScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NestScrollListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is the largest size that fits in the 30 size bits of a
        // MeasureSpec, whose top two bits hold the mode. With AT_MOST and that limit, ListView
        // measures every row and takes their summed height, while the width spec passes through
        // unchanged.
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST));

    }

}
