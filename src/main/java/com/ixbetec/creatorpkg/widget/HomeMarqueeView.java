/*
 * Shows a rotating list of up to eight news rows, each inflated from a layout with an icon, a
 * blurred avatar, HTML-formatted text and a formatted time. setNewsList trims and compares the
 * incoming list. When it differs, rebuildViews replaces every child, reloads the in and out
 * animations and flips automatically only when there is more than one row. The flip interval comes
 * from XML attributes at construction, and window visibility changes pause or resume flipping.
 */
package com.ixbetec.creatorpkg.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.ixbetec.applib.util.TimeUtil;
import com.ixbetec.creatorpkg.R;
import com.ixbetec.creatorpkg.util.ImageLoader2;
import com.ixbetec.creatorpkg.model.bean.HomeBean;

import java.util.List;

public class HomeMarqueeView extends ViewFlipper {
    List<HomeBean.NewsList> newsList;
    LayoutInflater inflater;
    private Context context;
    private int flipInterval = 5000;
    private int animDuration = 500;

    public HomeMarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0);
        inflater = LayoutInflater.from(context);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyle) {
        this.context = context;
        // The TypedArray is recycled right after the two reads, as the framework requires, and
        // setFlipInterval applies the value before any flipping starts.
        TypedArray ta = this.context.obtainStyledAttributes(attrs, R.styleable.MarqueeViewStyle, defStyle, 0);
        flipInterval = ta.getInteger(R.styleable.MarqueeViewStyle_mvFlipInterval, flipInterval);
        animDuration = ta.getInteger(R.styleable.MarqueeViewStyle_mvAnimDuration, animDuration);
        ta.recycle();
        setFlipInterval(flipInterval);
    }

    private View createItemView(int i) {
        // Inflated without a parent, so the row root's layout_ attributes are dropped and addView
        // gives it the flipper's default layout params.
        View view = inflater.inflate(R.layout.home_marquee_layout, null);
        HomeBean.NewsList tips = newsList.get(i);
        ImageView icon = view.findViewById(R.id.iv_home_marquee_img);
        ImageView avatar = view.findViewById(R.id.iv_home_marquee_avatar);

        TextView tvContent = view.findViewById(R.id.tv_home_marquee_content);
        TextView tvTime = view.findViewById(R.id.tv_home_marquee_time);
        ImageLoader2.loadImageSimple(getContext(), icon, tips.icon);
        ImageLoader2.loadImageWithBlur(getContext(), avatar, tips.avatar);
        tvContent.setText(Html.fromHtml(tips.info));
        tvTime.setText(TimeUtil.formatTime(newsList.get(i).time));
        return view;
    }

    private void initAnimations() {
        this.clearAnimation();
        setInAnimation(AnimationUtils.loadAnimation(context, R.anim.anim_marquee_in));
        setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.anim_marquee_out));
    }

    /**
     * 通过重绘制Views构建view
     */
    private void rebuildViews() {
        // A null or empty list leaves the current rows and flipping state untouched.
        if (newsList == null || newsList.size() == 0) return;
        removeAllViews();
        initAnimations();
        int size = newsList.size();
        for (int i = 0; i < size; i++) {
            View view = createItemView(i);
            addView(view);
        }
        // With a single row, flipping is stopped so the one child is not animated out and back in.
        if (size > 1) {
            startFlipping();
        } else {
            stopFlipping();
        }
    }

    /**
     * 设置marqueeview的集合实体类
     */
    public void setNewsList(List<HomeBean.NewsList> newsList) {
        // The list must be non-null. A list of 12 items becomes a subList view of its first 8,
        // which still reads through to the caller's list.
        if (newsList.size() > 8) {
            newsList = newsList.subList(0, 8);
        }
        if (this.newsList == null) {
            this.newsList = newsList;
            rebuildViews();
        } else if (!this.newsList.equals(newsList)) {
            this.newsList = newsList;
            rebuildViews();
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Only GONE stops flipping, while INVISIBLE leaves it running. Becoming VISIBLE restarts
        // it when at least two rows exist.
        if (visibility == VISIBLE) {
            if (!isFlipping() && getChildCount() > 1) {
                startFlipping();
            }
        } else if (visibility == GONE) {
            if (isFlipping()) {
                stopFlipping();
            }
        }
    }

}
