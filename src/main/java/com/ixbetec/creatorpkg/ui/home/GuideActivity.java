/*
 * Walks the user through three full-screen guide images in a ViewPager, with a row of small
 * indicator views whose selected state follows the current page. The pager adapter builds each
 * page from the image array and loads the image with Glide. Pressing the enter button records that
 * the guide was read, which the splash screen checks on later starts, then opens the main screen
 * and closes this one.
 */
package com.ixbetec.creatorpkg.ui.home;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ixbetec.creatorpkg.R;
import com.ixbetec.creatorpkg.base.BaseActivity;
import com.ixbetec.creatorpkg.component.CacheManager;
import com.ixbetec.creatorpkg.ui.MainActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页
 */
public class GuideActivity extends BaseActivity {


    ViewPager viewPager;
    Button enterButton;
    LinearLayout indicatorLayout;

    /**
     * Drawable ids of the pages; its length sets both the page count and the number of indicators.
     */
    int[] guideImages;
    /**
     * One indicator view per page, indexed by page position so onPageSelected can match them.
     */
    private List<View> indicators = new ArrayList<>();
    private GuidePagerAdapter pagerAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_guide;
    }

    @Override
    protected void initViews() {
        viewPager = findView(R.id.vp_introduce);
        enterButton = findView(R.id.btn_enter_home);
        indicatorLayout = findView(R.id.guideGroup);

        guideImages = new int[]{R.drawable.img_guide_one, R.drawable.img_guide_two, R.drawable.img_guide_three};

        setupPager();

        enterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CacheManager.getInstance(GuideActivity.this).put("readGuide", "true");
                navigateTo(MainActivity.class);
                finish();
            }
        });
    }

    private void setupPager() {
        pagerAdapter = new GuidePagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Exactly one indicator is selected: the one whose index equals the new page
                // position.
                for (int i = 0; i < indicators.size(); i++) {
                    indicators.get(i).setSelected(i == position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        viewPager.setCurrentItem(0);
        // A limit of 4 is above the three pages, so the pager keeps every page alive once created.
        viewPager.setOffscreenPageLimit(4);
        addIndicators(indicatorLayout, guideImages);
    }

    /**
     * Adds one 50 by 10 pixel indicator per image to the given layout, with the first one selected
     * to match page 0. An empty array adds nothing and leaves the list as it was.
     */
    private void addIndicators(LinearLayout root, int[] resIds) {
        if (resIds.length > 0) {
            // Clears the list before filling it so indexes line up with page positions.
            indicators.clear();
            for (int i = 0, length = resIds.length; i < length; i++) {
                View indicator = new View(this);
                indicator.setBackgroundResource(R.drawable.selector_guide_ling_bg);
                indicator.setSelected(i == 0);
                root.addView(indicator, new LinearLayout.LayoutParams(50, 10));
                indicators.add(indicator);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releasing drops the adapter's inflater and context references when the screen is
        // destroyed.
        if (pagerAdapter != null) {
            pagerAdapter.release();
            pagerAdapter = null;
        }
    }

    /**
     * Each page is a view inflated from a layout and returned as the page key, which is why
     * isViewFromObject compares the view with that object directly.
     */
    private class GuidePagerAdapter extends PagerAdapter {
        private LayoutInflater inflater;
        private Context context;

        public GuidePagerAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(this.context);
        }

        @Override
        public int getCount() {
            return guideImages.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view.equals(obj);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * Adds the inflated page to the container before loading, then Glide fills its image with
         * the drawable at this position using a 500 ms cross-fade.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = inflater.inflate(R.layout.item_vp_intro_item, container, false);
            if (view != null) {
                ImageView img = view.findViewById(R.id.vp_img);
                container.addView(view);
                Glide.with(GuideActivity.this)
                        .load(guideImages[position])
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .crossFade(500)
                        .into(img);
            }
            return view;
        }

        public void release() {
            inflater = null;
            context = null;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {

        }

        /**
         * Returning null and ignoring restoreState means the adapter keeps no state of its own
         * across pager restores.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }
    }
}
