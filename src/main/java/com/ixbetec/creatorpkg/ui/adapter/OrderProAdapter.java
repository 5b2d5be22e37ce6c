/*
 * Shows a read-only list of order products, each with an image, title, "x" count and price. When
 * activityPrice is non-blank, the row shows the price as an original-price line and fills a
 * separate activity-price line. Rows are recycled through an OrderProHolder stored in each view's
 * tag.
 */
package com.ixbetec.creatorpkg.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixbetec.creatorpkg.R;
import com.ixbetec.creatorpkg.util.ImageLoader2;
import com.ixbetec.creatorpkg.util.StringUtils;
import com.ixbetec.creatorpkg.model.bean.OrderCommitBean;

import java.util.List;

public class OrderProAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<OrderCommitBean.OrderProList> orderProList;

    public OrderProAdapter(Context context, List<OrderCommitBean.OrderProList> orderProList) {
        this.context = context;
        inflater = LayoutInflater.from(context);

        this.orderProList = orderProList;
    }

    @Override
    public int getCount() {
        // The list must be non-null, because its size is read directly.
        return orderProList.size();
    }

    @Override
    public Object getItem(int position) {
        return orderProList.get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        OrderProHolder holder;
        // Inflation and view lookup happen only for new rows; recycled rows reuse the holder from
        // their tag.
        if (view == null) {
            view = inflater.inflate(R.layout.item_order_pro_layout, null);
            holder = new OrderProHolder();
            holder.imageView = view.findViewById(R.id.iv_good);
            holder.titleView = view.findViewById(R.id.tv_good_title);
            holder.priceView = view.findViewById(R.id.tv_good_price);
            holder.countView = view.findViewById(R.id.tv_good_count);
            holder.activityPriceView = view.findViewById(R.id.tv_good_activity_price);
            view.setTag(holder);
        } else {
            holder = (OrderProHolder) view.getTag();
        }

        ImageLoader2.loadImageWithTransform(context, holder.imageView, orderProList.get(position).img);
        // The count is shown as "x" followed by num, so num 3 shows "x3".
        holder.countView.setText("x" + orderProList.get(position).num);
        holder.titleView.setText(orderProList.get(position).title);

        // A blank activityPrice shows only the regular price and hides the activity line. The line
        // is hidden explicitly because a recycled row may have shown it.
        if (StringUtils.isBlank(orderProList.get(position).activityPrice)) { // 没有活动价格
            holder.priceView.setText("￥" + StringUtils.formatPrice(orderProList.get(position).price));
            holder.activityPriceView.setVisibility(View.GONE);
        } else { // 有活动价格
            // With a discount, the price view carries the original-price label and
            // activityPriceView shows the activity price, so both lines are visible together.
            holder.priceView.setText("原价 ￥" + StringUtils.formatPrice(orderProList.get(position).price));
            holder.activityPriceView.setText("活动价 ￥" + StringUtils.formatPrice(orderProList.get(position).activityPrice));
            holder.activityPriceView.setVisibility(View.VISIBLE);
        }

        return view;
    }

    class OrderProHolder {
        ImageView imageView;
        TextView titleView, priceView, countView, activityPriceView;
    }
}
