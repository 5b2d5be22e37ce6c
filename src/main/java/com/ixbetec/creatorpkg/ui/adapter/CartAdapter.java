/*
 * Drives a cart list where each row shows a product image, title, price, count and a select
 * marker. Tapping the marker flips the item's select flag, redraws, then calls the CheckListener.
 * The minus and plus buttons send an update request through updateCartNum, which writes the new
 * count into the beans only after the server reports success. editMode switches every row between
 * a read-only "x" count and the minus/plus editor. selectedPosition records the last row whose
 * controls were tapped.
 */
package com.ixbetec.creatorpkg.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixbetec.creatorpkg.R;
import com.ixbetec.creatorpkg.util.ImageLoader2;
import com.ixbetec.creatorpkg.util.StringUtils;
import com.ixbetec.creatorpkg.model.bean.CartBean;
import com.ixbetec.creatorpkg.model.http.ApiFactory;
import com.ixbetec.creatorpkg.model.http.HttpCallback;
import com.ixbetec.creatorpkg.model.http.HttpResponse;
import com.ixbetec.creatorpkg.model.http.RequestHelper;
import com.ixbetec.creatorpkg.widget.LoadingDialog;

import java.util.List;

import retrofit2.Call;

public class CartAdapter extends BaseAdapter {
    private Context context;

    private List<CartBean.CartPro> cartList;

    private LayoutInflater inflater;

    /**
     * 0 shows the plain count text; any other value shows the minus/plus editor instead.
     */
    public int editMode = 0;

    /**
     * Select taps call this directly, so it must be set through setCheckListener before the user
     * can tap a marker.
     */
    public CheckListener listener;

    /**
     * Position of the last tapped row.
     */
    public int selectedPosition = 0;

    public CartAdapter(Context context, List<CartBean.CartPro> cartList) {
        this.context = context;

        this.cartList = cartList;

        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list shows zero rows, but getItem and getView still index into the list, so they
        // need a non-null list.
        return cartList == null ? 0 : cartList.size();
    }

    @Override
    public Object getItem(int position) {
        return cartList.get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        CartHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.item_cart_layout, null);
            holder = new CartHolder();
            holder.selectView = view.findViewById(R.id.iv_select);
            holder.goodImageView = view.findViewById(R.id.iv_good);
            holder.titleView = view.findViewById(R.id.tv_good_title);
            holder.priceView = view.findViewById(R.id.tv_good_price);
            holder.countTextView = view.findViewById(R.id.tv_good_count);
            holder.countEditLayout = view.findViewById(R.id.ll_count_edit);
            holder.countValueView = view.findViewById(R.id.tv_count_value);
            holder.subView = view.findViewById(R.id.tv_sub);
            holder.plusView = view.findViewById(R.id.tv_plus);
            view.setTag(holder);
        } else {
            holder = (CartHolder) view.getTag();
        }

        final CartBean.CartPro cart = cartList.get(position);
        // The first entry of imgsList is the thumbnail, so each cart item needs at least one
        // image.
        ImageLoader2.loadImageWithTransform(context, holder.goodImageView, cart.imgsList.get(0));
        holder.titleView.setText(cart.title);
        holder.countTextView.setText("x" + String.valueOf(cart.num));
        holder.countValueView.setText(String.valueOf(cart.num));
        if (cart.select) {
            holder.selectView.setImageResource(R.drawable.img_agree);
        } else {
            holder.selectView.setImageResource(R.drawable.point_bg_d8d8);
        }

        // A blank activityPrice shows "￥" plus the formatted regular price; otherwise the row
        // shows the discount label with the formatted activityPrice.
        if (StringUtils.isBlank(cart.activityPrice)) { // 没有活动价格
            holder.priceView.setText("￥" + StringUtils.formatPrice(cart.price));
        } else { // 有活动价格
            holder.priceView.setText("折扣价：￥" + StringUtils.formatPrice(cart.activityPrice));
        }

        // Both views are set on every bind because a recycled row may still hold the other mode's
        // visibility.
        if (editMode == 0) {
            holder.countTextView.setVisibility(View.VISIBLE);
            holder.countEditLayout.setVisibility(View.GONE);
        } else {
            holder.countEditLayout.setVisibility(View.VISIBLE);
            holder.countTextView.setVisibility(View.GONE);
        }
        holder.selectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedPosition = position;
                // The flag lives on the bean, not the view, so it survives row recycling and the
                // redraw below paints the new marker.
                cart.select = !cart.select;
                notifyDataSetChanged();
                // Runs after the flag is flipped, so the listener reads the new selection state.
                listener.onCheck(position);
            }
        });

        holder.subView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedPosition = position;
                int num = cart.num;
                // The count never drops below 1 through this button. At 1 the tap only records the
                // position; at 3 it requests 2.
                if (num <= 1) {
                    return;
                }
                num--;
                // Flag 2 means decrease and flag 1 means increase. cart.num stays unchanged until
                // the request succeeds.
                updateCartNum(num, 2, cart.id);
            }
        });

        holder.plusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedPosition = position;
                int num = cart.num + 1;
                updateCartNum(num, 1, cart.id);
            }
        });

        return view;
    }

    /**
     * Changing the mode redraws every row so that all of them switch count views together.
     */
    public void setEditMode(int edit) {
        editMode = edit;
        notifyDataSetChanged();
    }

    class CartHolder {
        ImageView selectView, goodImageView;
        TextView titleView, priceView, countTextView, countValueView, subView, plusView;
        LinearLayout countEditLayout;
    }

    public void setCheckListener(CheckListener listener) {
        this.listener = listener;
    }

    /**
     * context is cast to Activity for the loading dialog, so the adapter must be built with an
     * Activity. The request sends flag, 1 and cartId; a failure leaves every count unchanged.
     */
    public void updateCartNum(final int num, int flag, long cartId) {
        LoadingDialog.show((Activity) context, true);
        Call<HttpResponse> call = ApiFactory.getHttpAPI().updateCart(flag, 1, cartId);
        RequestHelper.getInstance().enqueueNoData(context, call, new HttpCallback(){

            @Override
            public void onSuccess(Object data) {
                // Matching by id instead of the tapped position updates every item with that id,
                // wherever it now sits in the list.
                for (CartBean.CartPro cart : cartList) {
                    if (cart.id == cartId) cart.num = num;
                }
                notifyDataSetChanged();
            }

            @Override
            public void onFailure(String msg) {

            }
        });
    }

    /**
     * position is the adapter index of the row whose select marker was just toggled.
     */
    public interface CheckListener {
        void onCheck(int position);
    }
}
