/*
 * Drives checkout for one order: it loads an order preview, lets the user pick a delivery address,
 * creates the order, requests payment parameters and hands them to WeChat. The item source is
 * fixed at startup from the intent, either a cart id array or a serialized OrderCreateBean, and
 * cartBuyIds being null selects the single-item API calls in both loadOrderDetail and submitOrder.
 * Control runs from initViews (reads extras) through onResume (loads the preview),
 * onActivityResult (sets addrId), submitOrder and payOrder, to the EventBus payment callback,
 * which opens the order page through a scheme link and finishes. EventBus registration spans
 * initViews to onDestroy so the payment result can arrive.
 */
package com.ixbetec.creatorpkg.ui.order;

import android.content.Intent;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.ixbetec.creatorpkg.R;
import com.ixbetec.creatorpkg.util.StringUtils;
import com.ixbetec.creatorpkg.util.ToastUtils;
import com.ixbetec.creatorpkg.util.WeChatShare;
import com.ixbetec.creatorpkg.base.BaseActivity;
import com.ixbetec.creatorpkg.component.CacheManager;
import com.ixbetec.creatorpkg.model.bean.AppInitBean;
import com.ixbetec.creatorpkg.model.bean.OrderCommitBean;
import com.ixbetec.creatorpkg.model.bean.OrderCreateBean;
import com.ixbetec.creatorpkg.model.bean.PayBean;
import com.ixbetec.creatorpkg.model.bean.ShAddressBean;
import com.ixbetec.creatorpkg.model.http.ApiFactory;
import com.ixbetec.creatorpkg.model.http.HttpCallback;
import com.ixbetec.creatorpkg.model.http.RequestHelper;
import com.ixbetec.creatorpkg.ui.adapter.OrderProAdapter;
import com.ixbetec.creatorpkg.widget.LoadingDialog;
import com.ixbetec.creatorpkg.widget.NestScrollListView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;

public class OrderCommitActivity extends BaseActivity implements View.OnClickListener {

    ImageView ivBack;
    TextView tvTitle;
    NestScrollListView nslvGood;
    ConstraintLayout clAddrInfo;
    TextView tvTotalAmount, tvPayMoney, btnPay, tvSelectAddrTips, tvAddrName, tvAddrPhone, tvAddrInfo;
    EditText etRemark;
    OrderProAdapter orderProAdapter;
    /**
     * Shared by reference with orderProAdapter, so it is refilled in place rather than replaced.
     */
    List<OrderCommitBean.OrderProList> orderProList;

    /**
     * Non-null means a cart checkout; when null, orderCreateBean supplies itemId, itemSkuId and
     * num instead.
     */
    long[] cartBuyIds;
    OrderCreateBean orderCreateBean;
    /**
     * orderId stays 0 until createOrder succeeds, and onMessageEvent ignores payment results while
     * it is 0; addrId stays 0 until an address is picked, and submitOrder refuses to run while it
     * is 0 or below.
     */
    long orderId, addrId;
    ShAddressBean.AddrItem addrItem;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_order_commit;
    }

    @Override
    protected void initViews() {
        ivBack = findView(R.id.iv_back);
        tvTitle = findView(R.id.tv_title);
        nslvGood = findView(R.id.nslv_good);
        clAddrInfo = findView(R.id.cl_addr_info);
        tvTotalAmount = findView(R.id.tv_total_amount);
        tvPayMoney = findView(R.id.tv_pay_money);
        btnPay = findView(R.id.btn_pay);
        tvSelectAddrTips = findView(R.id.tv_select_addr_tips);
        tvAddrName = findView(R.id.tv_addr_name);
        tvAddrPhone = findView(R.id.tv_addr_phone);
        tvAddrInfo = findView(R.id.tv_addr_info);
        etRemark = findView(R.id.et_remark);
        tvTitle.setText("提交订单");

        // WeChat payment results arrive as BaseResp events handled by onMessageEvent; the matching
        // unregister is in onDestroy.
        EventBus.getDefault().register(this);//订阅

        ivBack.setOnClickListener(this);
        clAddrInfo.setOnClickListener(this);
        btnPay.setOnClickListener(this);
        nslvGood.setFocusable(false);
        orderProList = new ArrayList<>();
        orderProAdapter = new OrderProAdapter(this, orderProList);
        nslvGood.setAdapter(orderProAdapter);

        nslvGood.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row's url is taken from the same list the adapter shows, so position
                // indexes it directly.
                WeChatShare.openUrl(OrderCommitActivity.this, orderProList.get(position).url);
            }
        });

        // The cart extra is checked first, so it wins when both extras are present.
        if (getIntent().hasExtra("cartBuyIds"))//购物车传递过来的
            cartBuyIds = getIntent().getLongArrayExtra("cartBuyIds");
        else if (getIntent().hasExtra("h5Bean"))//h5传递过来的
            orderCreateBean = (OrderCreateBean)getIntent().getSerializableExtra("h5Bean");
        LoadingDialog.show(this, false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                closeWithAnimation();
                break;
            case R.id.cl_addr_info:
                // Request code 0 is the one onActivityResult checks for.
                startActivityForResult(new Intent(this, AddrListActivity.class), 0);
                break;
            case R.id.btn_pay:
                submitOrder();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // isPaused is false on the first resume, so the preview always loads once; on later
        // resumes a blank cached user_token closes the page, otherwise the preview is reloaded
        // each time.
        if (StringUtils.isBlank(CacheManager.getInstance(this).getString("user_token")) && isPaused)
            closeWithAnimation();
        else loadOrderDetail();
    }

    /**
     * Set in onPause and never cleared, so it only records whether the page has paused at least
     * once.
     */
    boolean isPaused;

    private void loadOrderDetail() {
        Call call
                = cartBuyIds == null
                ? ApiFactory.getHttpAPI().initOrder(orderCreateBean.itemId, orderCreateBean.itemSkuId, orderCreateBean.num)
                : ApiFactory.getHttpAPI().initOrderFromCart(cartBuyIds);
        RequestHelper.getInstance().enqueue(this, call, new HttpCallback<OrderCommitBean>() {
            @Override
            public void onSuccess(OrderCommitBean data) {
                orderProList.clear();
                // clear plus addAll keeps the adapter's list instance, and notifyDataSetChanged
                // then redraws the rows.
                orderProList.addAll(data.list);
                orderProAdapter.notifyDataSetChanged();
                tvTotalAmount.setText("\uffe5" + StringUtils.formatPrice(data.totalPrice));
                tvPayMoney.setText("付款：\uffe5" + StringUtils.formatPrice(data.totalPrice));
            }

            @Override
            public void onFailure(String msg) {

            }
        });
    }

    private void submitOrder() {
        // An order cannot be created without a delivery address chosen through AddrListActivity.
        if (addrId <= 0) {
            ToastUtils.showToast("请选择收货地址", false);
            return;
        }
        LoadingDialog.show(this, false);
        Call call
                = cartBuyIds == null
                ? ApiFactory.getHttpAPI().createOrder(orderCreateBean.itemId, orderCreateBean.itemSkuId, orderCreateBean.num, addrId, 1, etRemark.getText().toString())
                : ApiFactory.getHttpAPI().createOrderFromCart(cartBuyIds, addrId, 1, etRemark.getText().toString());
        RequestHelper.getInstance().enqueue(this, call, new HttpCallback<OrderCreateBean>() {
            @Override
            public void onSuccess(OrderCreateBean data) {
                // payOrder takes the id as its argument, so it does not depend on the orderId
                // field; the field is what onMessageEvent later checks.
                payOrder(data.id);
                orderId = data.id;
            }

            @Override
            public void onFailure(String msg) {

            }
        });
    }

    private void payOrder(final long orderId) {
        Call call = ApiFactory.getHttpAPI().payOrder(orderId);
        RequestHelper.getInstance().enqueue(this, call, new HttpCallback<PayBean>() {
            @Override
            public void onSuccess(PayBean data) {
                WeChatShare.sendPayRequest(data.pay);
            }

            @Override
            public void onFailure(String msg) {
                // When payment parameters cannot be fetched, the user is sent to the order page
                // instead, with the URL encoded because it is passed as a parameter, and the page
                // finishes 500 ms later.
                WeChatShare.openSchemeUrl(OrderCommitActivity.this, getString(R.string.h5), "loadUrl", StringUtils.urlEncode("http://app.store.example/h5/index.html#/order?id=" + orderId));
                ivBack.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 500);
            }
        });
    }

    //微信支付完成回调
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BaseResp resp) {
        // Events of other command types, or any arriving before an order exists, are ignored.
        if(resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX && orderId > 0) {
            // Success and user cancel both open the order page and finish after 500 ms; any other
            // error code leaves the page open with no action.
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                //启动外链地址并关闭当前页面
                WeChatShare.openSchemeUrl(this, getString(R.string.h5), "loadUrl", StringUtils.urlEncode("http://app.store.example/h5/index.html#/order?id=" + orderId));
                ivBack.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 500);
                // When the cached "check" value is "false", fetchAppInit refreshes it from the
                // server.
                if (CacheManager.getInstance(this).getString("check").equals("false")) fetchAppInit();
            } else if(resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                ToastUtils.showToast("支付已取消", false);
                WeChatShare.openSchemeUrl(this, getString(R.string.h5), "loadUrl", StringUtils.urlEncode("http://app.store.example/h5/index.html#/order?id=" + orderId));
                ivBack.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 500);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a reply to request code 0 with result code 0 and non-null data is used.
        if (requestCode == 0 && resultCode == 0 && data != null) {
            if (!data.hasExtra("addrBean")) return;
            addrItem = (ShAddressBean.AddrItem)data.getSerializableExtra("addrBean");
            addrId = addrItem.id;
            tvSelectAddrTips.setVisibility(View.GONE);
            tvAddrName.setText(addrItem.name);
            tvAddrPhone.setText(addrItem.phone);
            tvAddrInfo.setText(addrItem.comment);
            // Name, phone and address lines are revealed on the first selection and simply updated
            // on later ones.
            if (tvAddrName.getVisibility() == View.GONE) {
                tvAddrName.setVisibility(View.VISIBLE);
                tvAddrPhone.setVisibility(View.VISIBLE);
                tvAddrInfo.setVisibility(View.VISIBLE);
            }
        }
    }

    private void fetchAppInit() {
        Call call = ApiFactory.getHttpAPI().getAppConfig();
        RequestHelper.getInstance().enqueue(this, call, new HttpCallback<AppInitBean>() {
            @Override
            public void onSuccess(AppInitBean data) {
                // String.valueOf stores the text form of check, which onMessageEvent compares with
                // "false".
                CacheManager.getInstance(OrderCommitActivity.this).put("check", String.valueOf(data.check));
            }

            @Override
            public void onFailure(String msg) {

            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Lets onResume tell a first resume from a return to this page.
        isPaused = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
