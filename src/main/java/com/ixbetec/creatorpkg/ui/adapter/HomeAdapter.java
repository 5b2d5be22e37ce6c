/*
 * Builds the home screen as a RecyclerView with a fixed row order. Row 0 holds the banner carousel
 * and the category tiles from newEntry. Row 1 holds the news marquee, three entry images and an
 * optional middle banner. Rows 2 through n+1 each hold one pageItem with a big image and up to
 * five goods, plus an "all" tile. The last row is a load-more footer. setHomeData refreshes the
 * two top rows, while setPageItems and appendPageItems fill the page rows and set hasMore. Taps
 * open URLs through WeChatShare.openUrl.
 */
package com.ixbetec.creatorpkg.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.widget.Space;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixbetec.creatorpkg.R;
import com.ixbetec.creatorpkg.util.DensityUtil;
import com.ixbetec.creatorpkg.util.ImageLoader2;
import com.ixbetec.creatorpkg.util.StringUtils;
import com.ixbetec.creatorpkg.util.WeChatShare;
import com.ixbetec.creatorpkg.model.bean.HomeBean;
import com.ixbetec.creatorpkg.widget.HomeMarqueeView;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private LayoutInflater inflater;

    /**
     * Page rows get the default view type 0 from the superclass, so these constants must stay
     * nonzero to remain distinct.
     */
    private int TYPE_BANNER = 1;
    private int TYPE_OPERATION = 2;
    private int TYPE_LOAD_MORE = 4;

    /**
     * Shared by every bind and mutated in place by the setters, so holders always read the latest
     * data.
     */
    private HomeBean homeBean;
    /**
     * True when the last loaded batch had exactly 20 items; it picks the footer's spinner over its
     * end layout.
     */
    private boolean hasMore;

    public HomeAdapter(Context context, HomeBean homeBean) {
        this.context = context;
        this.homeBean = homeBean;

        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any type not matched here, including the default 0 used for page rows, inflates the
        // normal page-row layout.
        if (viewType == TYPE_BANNER) {
            View view = inflater.inflate(R.layout.fragment_home_activity, parent, false);
            return new BannerHolder(view);
        } else if (viewType == TYPE_OPERATION) {
            View view = inflater.inflate(R.layout.fragment_home_operation, parent, false);
            return new OperationHolder(view);
        } else if (viewType == TYPE_LOAD_MORE) {
            View view = inflater.inflate(R.layout.loading_more_layout, parent, false);
            return new LoadMoreHolder(view);
        } else{
            View view = inflater.inflate(R.layout.fragment_home_noraml, parent, false);
            return new NormalHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof BannerHolder) {
            // With no banners the whole row is skipped, including the category tiles bound further
            // down.
            if (homeBean.bannerList == null) {
                return;
            }
            // URLs are added in list order so the banner's page index matches the bannerList index
            // used by the click handler.
            List images = new ArrayList();
            final int size = homeBean.bannerList.size();
            for (int i = 0; i < size; i++) {
                images.add(homeBean.bannerList.get(i).img);
            }

            final BannerHolder bannerHolder = (BannerHolder) holder;

            bannerHolder.banner.setBannerStyle(1);
            bannerHolder.banner.setIndicatorGravity(6);
            bannerHolder.banner.setDelayTime(5000);
            bannerHolder.banner.isAutoPlay(true);
            bannerHolder.banner.setOffscreenPageLimit(3);
            bannerHolder.banner.setImages(images);
            bannerHolder.banner.setBackgroundColor(Color.TRANSPARENT);
            // Each path is cast to String and loaded with the adapter's own context rather than
            // the one the banner passes in.
            bannerHolder.banner.setImageLoader(new ImageLoader() {
                @Override
                public void displayImage(Context context, Object path, View imageView) {
                    loadImage(context, path, (ImageView) imageView);
                }

                public void loadImage(final Context context, Object path, ImageView imageView){
                    ImageLoader2.loadImageSimple(HomeAdapter.this.context, imageView, (String) path);
                }
            });
            // start runs after images and the loader are set, so the carousel begins with its full
            // configuration.
            bannerHolder.banner.start();

            bannerHolder.banner.setOnBannerListener(new OnBannerListener() {
                @Override
                public void OnBannerClick(int position) {
                    WeChatShare.openUrl(context, homeBean.bannerList.get(position).url);
                }
            });

            // Cleared on every bind so that rebinding a holder does not stack duplicate category
            // tiles.
            bannerHolder.classContainer.removeAllViews();
            final int n = homeBean.newEntry.size();
            for (int i = 0; i < n; i++) {
                final HomeBean.NewEntry entry = homeBean.newEntry.get(i);

                View view = inflater.inflate(R.layout.item_home_class_layout, null);
                // Width 0 with weight 1 makes the tiles share the container equally, so four
                // entries each get a quarter.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
                view.setLayoutParams(params);

                ImageView classImage = view.findViewById(R.id.iv_class_img);
                TextView className = view.findViewById(R.id.tv_class_name);
                ImageLoader2.loadImageWithBlur(context, classImage, entry.img);
                className.setText(entry.name);

                bannerHolder.classContainer.addView(view);

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // An empty or zero appUrl makes the tile do nothing when tapped.
                        if (!StringUtils.isEmptyOrZero(entry.appUrl)) {
                            WeChatShare.openUrl(context, entry.appUrl);
                        }
                    }
                });
            }
        }
        else if (holder instanceof OperationHolder) {
            // With no entryList the whole block is skipped. Otherwise entryList needs at least
            // three items, because indices 0, 1 and 2 are read below.
            if (homeBean.entryList == null) {
                return;
            }

            // The marquee is hidden when there is no news and shown again when news arrives,
            // because a recycled holder may still be hidden.
            if (homeBean.newsList==null||homeBean.newsList.size()==0) {
                ((OperationHolder) holder).marqueeView.setVisibility(View.GONE);
            } else {
                OperationHolder operationHolder = (OperationHolder) holder;
                if (operationHolder.marqueeView.getVisibility()==View.GONE) {
                    operationHolder.marqueeView.setVisibility(View.VISIBLE);
                }
                operationHolder.marqueeView.setNewsList(homeBean.newsList);
            }

            ImageLoader2.loadImageWithPlaceholder(context, ((OperationHolder) holder).signUpView, homeBean.entryList.get(0).img);
            ImageLoader2.loadImageWithPlaceholder(context, ((OperationHolder) holder).signView, homeBean.entryList.get(1).img);
            ImageLoader2.loadImageWithPlaceholder(context, ((OperationHolder) holder).starView, homeBean.entryList.get(2).img);

            OperationHolder operationHolder = (OperationHolder) holder;
            // midBanner must be non-null here. A blank image hides the invite view, and its tap
            // handler also ignores an empty or zero url.
            if (StringUtils.isBlank(homeBean.midBanner.img)) {
                operationHolder.inviteView.setVisibility(View.GONE);
            } else {
                operationHolder.inviteView.setVisibility(View.VISIBLE);
                ImageLoader2.loadImageWithTransform(context, operationHolder.inviteView, homeBean.midBanner.img);
            }

            operationHolder.signUpView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WeChatShare.openUrl(context, homeBean.entryList.get(0).url);
                }
            });

            operationHolder.signView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WeChatShare.openUrl(context, homeBean.entryList.get(1).url);
                }
            });

            operationHolder.starView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WeChatShare.openUrl(context, homeBean.entryList.get(2).url);
                }
            });

            operationHolder.inviteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!StringUtils.isEmptyOrZero(homeBean.midBanner.url)) {
                        WeChatShare.openUrl(context, homeBean.midBanner.url);
                    }
                }
            });

        }
        else if (holder instanceof NormalHolder) {
            if (homeBean.pageItem == null) {
                return;
            }

            // Subtracting 2 skips the banner and operation rows, so position 2 binds pageItem[0]
            // and position 5 binds pageItem[3].
            final HomeBean.PageItem pageItem = homeBean.pageItem.get(position - 2);

            ImageLoader2.loadImageWithTransform(context, ((NormalHolder) holder).bigImageView, pageItem.img);

            ((NormalHolder) holder).goodsContainer.removeAllViews();
            // At most five goods are shown: eight items give five tiles plus the "all" tile, and
            // three items give three tiles with no "all" tile.
            int size = pageItem.list.size(); // 商品列表
            int n;
            if (size > 5) {
                n = 5;
            } else {
                n = pageItem.list.size();
            }

            for (int i = 0; i < n; i++) {
                final HomeBean.ItemList item = pageItem.list.get(i);
                View view = inflater.inflate(R.layout.fragment_home_normal_good_item_layout, null);

                ImageView goodImage = view.findViewById(R.id.iv_good_img);
                TextView commissionView = view.findViewById(R.id.tv_good_commission);
                TextView titleView = view.findViewById(R.id.tv_good_title);
                TextView priceView = view.findViewById(R.id.tv_good_price);
                // Only the first image and the first SKU are read, so each item needs non-empty
                // imgList and itemSkuDTOS lists.
                ImageLoader2.loadImageWithTransform(context, goodImage, item.imgList.get(0));
                // The commission label is hidden when the first SKU's income is empty or zero;
                // otherwise it shows the formatted income.
                if (StringUtils.isEmptyOrZero(item.itemSkuDTOS.get(0).income)) {
                    commissionView.setVisibility(View.GONE);
                } else {
                    commissionView.setVisibility(View.VISIBLE);
                    commissionView.setText("赚￥"+StringUtils.formatPrice(item.itemSkuDTOS.get(0).income));
                }

                titleView.setText(item.title);

                if (StringUtils.isEmptyOrZero(item.itemSkuDTOS.get(0).activityPrice)) { // 没有活动价格
                    priceView.setText("￥" + StringUtils.formatPrice(item.itemSkuDTOS.get(0).price));
                } else {
                    // The discount text is the discount price, two spaces, then the regular price.
                    // If the formatted prices were 8.00 and 10.00, every span from the last "￥"
                    // onward would cover only "￥10.00".
                    String priceStr = "折扣价：￥" + StringUtils.formatPrice(item.itemSkuDTOS.get(0).activityPrice) + "  ￥"
                            + StringUtils.formatPrice(item.itemSkuDTOS.get(0).price);
                    SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(priceStr); // 有中划线

                    int index = spannableStringBuilder.toString().lastIndexOf("￥");
                    // All three spans cover the same range, so the regular price is struck
                    // through, grey and 12sp, while the discount part keeps the view's style.
                    spannableStringBuilder.setSpan(new StrikethroughSpan(), index, spannableStringBuilder.toString().length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), index, spannableStringBuilder.toString().length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    spannableStringBuilder.setSpan(new AbsoluteSizeSpan(DensityUtil.spToPx(12)), index, spannableStringBuilder.toString().length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                    priceView.setText(spannableStringBuilder);
                }

                // Each goods tile is a fixed 105 by 150 dp, independent of the text it holds.
                LinearLayout.LayoutParams goodParams = new LinearLayout.LayoutParams(DensityUtil.dpToPx(105), DensityUtil.dpToPx(150));

                view.setLayoutParams(goodParams);

                ((NormalHolder) holder).goodsContainer.addView(view);

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!StringUtils.isEmptyOrZero(item.url)) {
                            WeChatShare.openUrl(context, item.url);
                        }
                    }
                });

                // A 10 dp spacer follows every tile, including the fifth, so the gap before the
                // "all" tile matches the others.
                Space space = new Space(context);
                space.setLayoutParams(new LinearLayout.LayoutParams(DensityUtil.dpToPx(10), LinearLayout.LayoutParams.WRAP_CONTENT));
                ((NormalHolder) holder).goodsContainer.addView(space);

                // Index 4 is the fifth tile and is reached only when there are at least five
                // goods. The "all" tile opens that fifth item's appUrl.
                if (i == 4) {
                    View allView = inflater.inflate(R.layout.fragment_home_normal_good_item_all, null);

                    LinearLayout.LayoutParams allParams = new LinearLayout.LayoutParams(DensityUtil.dpToPx(105), DensityUtil.dpToPx(150));

                    allView.setLayoutParams(allParams);

                    ((NormalHolder) holder).goodsContainer.addView(allView);
                    allView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (!StringUtils.isEmptyOrZero(item.appUrl)) {
                                WeChatShare.openUrl(context, item.appUrl);
                            }
                        }
                    });
                }
            }

            ((NormalHolder) holder).bigImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!StringUtils.isEmptyOrZero(pageItem.appUrl)) {
                        WeChatShare.openUrl(context, pageItem.appUrl);
                    }
                }
            });

        }
        else if (holder instanceof LoadMoreHolder) {
            // The spinner shows while more may load; otherwise loadMoreLayout replaces it.
            if (hasMore) {
                ((LoadMoreHolder) holder).progressBar.setVisibility(View.VISIBLE);
                ((LoadMoreHolder) holder).loadMoreLayout.setVisibility(View.GONE);
            } else {
                ((LoadMoreHolder) holder).progressBar.setVisibility(View.GONE);
                ((LoadMoreHolder) holder).loadMoreLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        if (homeBean.pageItem != null) {
            // The three extra rows are the banner, the operation block and the footer; with no
            // pageItem list the count is just those three.
            return homeBean.pageItem.size() + 3;
        }
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_BANNER;
        }
        else if(position==1){
            return TYPE_OPERATION;
        }
        else if(homeBean.pageItem == null || position == homeBean.pageItem.size()+2){
            return TYPE_LOAD_MORE;
        }
        else{
            // Returns the superclass default of 0, which onCreateViewHolder treats as a page row.
            return super.getItemViewType(position);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * 顶部 banner 和分类入口
     */
    static class BannerHolder extends RecyclerView.ViewHolder {
        Banner banner;
        LinearLayout classContainer;

        public BannerHolder(View view) {
            super(view);
            banner = view.findViewById(R.id.banner_img);
            classContainer = view.findViewById(R.id.ll_class_par);
        }
    }

    static class OperationHolder extends RecyclerView.ViewHolder {
        HomeMarqueeView marqueeView;
        ImageView signUpView,signView,starView,inviteView;

        public OperationHolder(View view) {
            super(view);
            marqueeView = view.findViewById(R.id.hmv_home);
            signUpView = view.findViewById(R.id.img_bkqd);
            signView = view.findViewById(R.id.img_sign);
            starView = view.findViewById(R.id.img_star);
            inviteView = view.findViewById(R.id.iv_invite_friend);
        }
    }

    static class NormalHolder extends RecyclerView.ViewHolder {
        ImageView bigImageView;
        LinearLayout goodsContainer;

        public NormalHolder(View view) {
            super(view);
            bigImageView = view.findViewById(R.id.iv_normal_big);
            goodsContainer = view.findViewById(R.id.ll_good_par);
        }
    }

    static class LoadMoreHolder extends RecyclerView.ViewHolder {
        LinearLayout loadMoreLayout;
        ProgressBar progressBar;

        public LoadMoreHolder(View view) {
            super(view);
            loadMoreLayout = view.findViewById(R.id.ll_load_more);
            progressBar = view.findViewById(R.id.pb_load_more);
        }
    }

    public void setHomeData(HomeBean bean) {
        // Copies the header fields into the existing bean instead of replacing it, so pageItem and
        // hasMore keep their values.
        homeBean.entryList = bean.entryList;
        homeBean.categoryList = bean.categoryList;
        homeBean.bannerList = bean.bannerList;
        homeBean.newEntry = bean.newEntry;
        homeBean.newsList = bean.newsList;
        homeBean.midBanner = bean.midBanner;
        // Only positions 0 and 1 rebind, so the page rows are not redrawn.
        notifyItemRangeChanged(0, 2);
    }

    public void setPageItems(HomeBean bean) {
        // A full batch of exactly 20 means more may follow. bean.pageItem must be non-null here,
        // because size is read without a check.
        if (bean.pageItem.size() == 20) {
            hasMore = true;
        } else {
            hasMore = false;
        }
        homeBean.pageItem = bean.pageItem;
        notifyDataSetChanged();
    }

    public void appendPageItems(List<HomeBean.PageItem> pageItems) {
        // pageItem must already be non-null, set by setPageItems, before appending. The new rows
        // go after the old items, before the load-more row.
        int start = homeBean.pageItem.size() + 2;
        // Mutates the list stored by setPageItems in place, so that list must accept additions.
        homeBean.pageItem.addAll(pageItems);
        if (pageItems.size() == 20) {
            hasMore = true;
        }
        else {
            hasMore = false;
        }
        // With 20 old items, start is 22; adding 20 more inserts rows 22 to 41. The footer moves
        // to 42 and is rebound to show the new hasMore state.
        notifyItemRangeInserted(start, pageItems.size());
        notifyItemChanged(start + pageItems.size());
    }
}
