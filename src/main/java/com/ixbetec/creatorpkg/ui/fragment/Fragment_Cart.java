/*
 * Shows the shopping cart as a list, tracks which items are selected, shows the total of the
 * selected items, and either sends the selected ids to checkout or deletes them, depending on a
 * manage mode. loadCart refills cartPros from the server and re-marks items whose ids are in
 * selectedIds. The adapter is then notified, and refreshSelectAllState and updateTotal run, as
 * they do after every selection change. The check listener and the select-all toggle keep each
 * item's select flag and selectedIds in step. The cart reloads on resume, when shown and on
 * pull-to-refresh, except that a resume after a pause with no stored token switches the host to
 * tab 0.
 */
package com.ixbetec.creatorpkg.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixbetec.creatorpkg.R;
import com.ixbetec.creatorpkg.util.StringUtils;
import com.ixbetec.creatorpkg.component.CacheManager;
import com.ixbetec.creatorpkg.model.bean.CartBean;
import com.ixbetec.creatorpkg.model.http.ApiFactory;
import com.ixbetec.creatorpkg.model.http.HttpCallback;
import com.ixbetec.creatorpkg.model.http.HttpResponse;
import com.ixbetec.creatorpkg.model.http.RequestHelper;
import com.ixbetec.creatorpkg.ui.MainActivity;
import com.ixbetec.creatorpkg.ui.adapter.CartAdapter;
import com.ixbetec.creatorpkg.ui.order.OrderCommitActivity;
import com.ixbetec.creatorpkg.widget.LoadingDialog;
import com.ixbetec.creatorpkg.util.WeChatShare;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * 购物车
 */

public class Fragment_Cart extends Fragment implements View.OnClickListener {
    /**
     * Kept across view recreations so the inflated layout is reused rather than inflated again.
     */
    View rootView;
    SwipeRefreshLayout refreshLayout;

    TextView manageText;
    TextView selectAllText;
    TextView amountText;
    LinearLayout selectAllLayout;
    ListView cartList;
    ImageView selectAllIcon;
    Button orderButton;

    CartAdapter cartAdapter;

    List<CartBean.CartPro> cartPros;
    /**
     * Ids of the selected items, kept apart from the item objects so that a reload, which brings
     * new objects, can restore their selection.
     */
    List<Long>             selectedIds;

    /**
     * 0 is checkout mode and 1 is manage mode, in which the order button deletes instead; only the
     * manage label click flips it.
     */
    int     mode        = 0;
    /**
     * Whether every item counts as selected; the select-all click reads it to pick a direction,
     * and refreshSelectAllState resets it from the items.
     */
    boolean allSelected = false;

    /**
     * Set by the first onPause, so the token check in onResume only applies from the second resume
     * on.
     */
    boolean started;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated only once, but initViews below runs on every call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_cart, container, false);
        }
        // Because initViews calls setupList, each new view gets a new adapter and new empty lists,
        // which drops any earlier selection until loadCart refills the items.
        initViews();
        return rootView;
    }

    private void initViews() {
        refreshLayout = rootView.findViewById(R.id.srl_cart);
        manageText = rootView.findViewById(R.id.tv_cart_manager);
        selectAllText = rootView.findViewById(R.id.tv_all_select);
        amountText = rootView.findViewById(R.id.tv_amount);
        selectAllLayout = rootView.findViewById(R.id.ll_all_select);
        cartList = rootView.findViewById(R.id.lv_cart);
        selectAllIcon = rootView.findViewById(R.id.iv_all_select);
        orderButton = rootView.findViewById(R.id.btn_take_order);

        manageText.setOnClickListener(this);
        orderButton.setOnClickListener(this);
        selectAllLayout.setOnClickListener(this);

        setupList();
    }

    private void setupList() {
        cartPros = new ArrayList<>();
        selectedIds = new ArrayList<>();

        cartAdapter = new CartAdapter(getActivity(), cartPros);
        cartList.setAdapter(cartAdapter);

        LoadingDialog.show(getActivity(), true);
        cartList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a row opens the item's url and does not toggle it; selection changes
                // come only through the adapter's check listener.
                WeChatShare.openUrl(getActivity(), cartPros.get(position).url);
            }
        });
        if (cartAdapter != null) {
            cartAdapter.setCheckListener(new CartAdapter.CheckListener() {
                @Override
                public void onCheck(int position) {
                    // Reads the item's select flag as it stands when the listener is called and
                    // makes selectedIds follow it: an unselected item has its id removed, a
                    // selected one has its id added.
                    if (!cartPros.get(position).select) {
                        selectedIds.remove(cartPros.get(position).id);
                    } else {
                        selectedIds.add(cartPros.get(position).id);
                    }
                    refreshSelectAllState();
                    updateTotal();
                }
            });
        }
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadCart();
            }
        });

        // The ListView shows ll_empty_view whenever the adapter has no rows.
        cartList.setEmptyView(rootView.findViewById(R.id.ll_empty_view));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_take_order:  //结算
                // The selection is read from each item's select flag, not from selectedIds, so
                // only items in the current list are sent.
                List<CartBean.CartPro> takePros = new ArrayList<>();
                int count = cartPros.size();
                for (int i = 0; i < count; i++) {
                    if (cartPros.get(i).select) {
                        takePros.add(cartPros.get(i));
                    }
                }

                int length = takePros.size();
                // With nothing selected the button does nothing in either mode.
                if (length <= 0) return;

                long[] ids = new long[length];
                for (int i = 0; i < length; i++) {
                    ids[i] = takePros.get(i).id;
                }
                // The same id array goes to checkout in mode 0 and to deleteCartItems in mode 1;
                // for example, selected items with ids 7 and 9 become the long array [7, 9],
                // passed under the extra cartBuyIds.
                if (mode == 0) {  //结算
                    // 跳转下单Activity
                    Intent intent = new Intent(getActivity(), OrderCommitActivity.class);
                    intent.putExtra("cartBuyIds", ids);
                    startActivity(intent);
                } else {  //删除
                    deleteCartItems(ids);
                }
                break;
            case R.id.ll_all_select:  //全选
                // selectedIds is rebuilt from scratch: left empty when clearing all, or refilled
                // with every item's id when selecting all.
                selectedIds.clear();
                if (allSelected) {  //全不选
                    selectAllIcon.setImageResource(R.drawable.point_bg_d8d8);
                    count = cartPros.size();
                    for (int i = 0; i < count; i++) {
                        cartPros.get(i).select = false;
                    }
                    selectAllText.setText("全选");
                } else {  //全选
                    selectAllIcon.setImageResource(R.drawable.img_agree);
                    count = cartPros.size();
                    for (int i = 0; i < count; i++) {
                        cartPros.get(i).select = true;
                        selectedIds.add(cartPros.get(i).id);
                    }
                    selectAllText.setText("全不选");
                }
                // Flipped only after the branch, so the branch above acts on the old state.
                allSelected = !allSelected;

                if (cartAdapter != null) {
                    cartAdapter.notifyDataSetChanged();
                }
                updateTotal();
                break;
            case R.id.tv_cart_manager:  //管理
                if (mode == 0) {
                    mode = 1;
                } else {
                    mode = 0;
                }
                // Updates the labels, hiding the amount in manage mode, then passes the mode to
                // the adapter and recomputes the total.
                updateManageMode(mode);

                if (cartAdapter != null) {
                    cartAdapter.setEditMode(mode);
                }
                updateTotal();
                break;
            default:
                break;
        }
    }

    /**
     * Sums price times quantity over the selected items, using activityPrice when it is not blank
     * and price otherwise; each must parse as an int, or parseInt throws. For example, one item
     * with price "100", a blank activityPrice and num 2, plus one with activityPrice "80" and num
     * 1, give 200 + 80 = 280, which formatPrice turns into the shown text.
     */
    private void updateTotal() {
        int total = 0;
        int count = cartPros.size();
        for (int i = 0; i < count; i++) {
            CartBean.CartPro p = cartPros.get(i);
            if (p.select) {
                if (StringUtils.isBlank(p.activityPrice)) {
                    total += Integer.parseInt(p.price) * p.num;
                } else {
                    total += Integer.parseInt(p.activityPrice) * p.num;
                }
            }
        }

        amountText.setText("合计：￥" + StringUtils.formatPrice(String.valueOf(total)));
    }

    /**
     * Sets the select-all label, icon and allSelected from the items; the result is true only when
     * the list is non-empty and no item is unselected.
     */
    private void refreshSelectAllState() {
        // An empty cart is not "all selected".
        boolean isSelectAll = !cartPros.isEmpty();
        int count = cartPros.size();
        for (int i = 0; i < count; i++) {
            if (!cartPros.get(i).select) {
                isSelectAll = false;
                break;
            }
        }
        if (isSelectAll) {
            selectAllText.setText("全不选");
            selectAllIcon.setImageResource(R.drawable.img_agree);
            allSelected = true;
        } else {
            selectAllText.setText("全选");
            selectAllIcon.setImageResource(R.drawable.point_bg_d8d8);
            allSelected = false;
        }
    }

    /**
     * Refills cartPros in place rather than assigning a new list, so the adapter built with that
     * list object keeps being given the same object.
     */
    private void loadCart() {
        Call cartCall = ApiFactory.getHttpAPI().getCart(50, 0);
        RequestHelper.getInstance().enqueue(getActivity(), cartCall, new HttpCallback<CartBean>() {
            @Override
            public void onSuccess(CartBean response) {
                refreshLayout.setRefreshing(false);
                cartPros.clear();
                cartPros.addAll(response.list);

                int count = cartPros.size();
                int selectCount = selectedIds.size();
                // Restores the selection by id: any new item whose id appears in selectedIds gets
                // select set to true. Ids that no longer match an item stay in selectedIds.
                for (int i = 0; i < count; i++) {
                    for (int j = 0; j < selectCount; j++) {
                        if (cartPros.get(i).id == selectedIds.get(j).longValue()) {
                            cartPros.get(i).select = true;
                        }
                    }
                }

                // The adapter is notified, then the select-all state and the total are recomputed
                // from the restored flags.
                cartAdapter.notifyDataSetChanged();
                refreshSelectAllState();
                updateTotal();
            }

            @Override
            public void onFailure(String message) {
                // On failure only the refresh spinner stops; the list keeps its previous contents.
                refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * The parameter hides the field of the same name; values other than 0 and 1 leave the views
     * unchanged.
     */
    private void updateManageMode(int mode) {
        switch (mode) {
            case 0:
                manageText.setText("管理");
                amountText.setVisibility(View.VISIBLE);
                orderButton.setText("结算");
                break;
            case 1:
                manageText.setText("完成");
                amountText.setVisibility(View.GONE);
                orderButton.setText("删除");
                break;
            default:
                break;
        }
    }

    /**
     * On success the cart is reloaded from the server; on failure nothing is done here.
     */
    private void deleteCartItems(long[] cartIds) {
        LoadingDialog.show(getActivity(), false);
        Call<HttpResponse> call = ApiFactory.getHttpAPI().deleteCartItems(cartIds);
        RequestHelper.getInstance().enqueueNoData(getActivity(), call, new HttpCallback() {
            @Override
            public void onSuccess(Object result) {
                loadCart();
            }

            @Override
            public void onFailure(String message) {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // isVisible is false while the fragment is hidden, so a hidden cart skips this reload, and
        // onHiddenChanged loads it when it is shown.
        if (isVisible()) {
            // A missing token only redirects after the first pause, so the first resume still
            // loads the cart; the host must be a MainActivity for the cast.
            if (StringUtils.isBlank(CacheManager.getInstance(getActivity()).getString("user_token"))
                    && started) {
                ((MainActivity) getActivity()).selectTab(0);
                return;
            }
            loadCart();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing the fragment always reloads, with no token check like the one in onResume.
        if (!hidden) {
            loadCart();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        started = true;
    }
}
