/*
 * Runs the shopping flows against the test server: cart selection, counts and deletion, order
 * commit with address pick and WeChat pay, address editing with the area picker, the h5 WebView
 * and its script bridge, and the WeChat reply screens. Before each test the static App.wxApi is
 * swapped for a proxy that records every sendReq argument in wxSent. After each test the real
 * value is put back, and the test and every object in screens are unregistered from the default
 * EventBus. The cart prices agree across tests: 1001 costs 99, two of 1002 cost 136 and one 1003
 * costs 79.
 */
package com.ixbetec.creatorpkg;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixbetec.creatorpkg.app.App;
import com.ixbetec.creatorpkg.model.bean.AddressBean;
import com.ixbetec.creatorpkg.model.bean.CartBean;
import com.ixbetec.creatorpkg.model.http.ApiFactory;
import com.ixbetec.creatorpkg.ui.MainActivity;
import com.ixbetec.creatorpkg.ui.WebViewActivity;
import com.ixbetec.creatorpkg.ui.order.AddrListActivity;
import com.ixbetec.creatorpkg.ui.order.EditAddrActivity;
import com.ixbetec.creatorpkg.ui.order.OrderCommitActivity;
import com.ixbetec.creatorpkg.util.StringUtils;
import com.ixbetec.creatorpkg.util.WeChatShare;
import com.ixbetec.creatorpkg.widget.area.AddressPickerDialog;
import com.ixbetec.creatorpkg.wxapi.WXEntryActivity;
import com.ixbetec.creatorpkg.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.smtt.sdk.WebView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OrderJobsTest extends ShopTestBase {

    static final String PHONE = HomeTabTest.PHONE;
    /**
     * Arguments of every sendReq the app makes through the proxy, in call order.
     */
    final List<Object> wxSent = new ArrayList<>();
    /**
     * Replies this test object receives from EventBus while it is registered.
     */
    final List<BaseResp> bus = new ArrayList<>();
    /**
     * Objects that may have registered with EventBus during a test, so restoreWeChat can
     * unregister each one that still is.
     */
    final List<Object> screens = new ArrayList<>();
    /**
     * The App.wxApi value found before the test, put back after it.
     */
    Object realWx;

    @Before
    public void recordWeChat() throws Exception {
        // wxApi is a static field, so get(null) and set(null, ...) act on the class and need no
        // instance.
        Field api = App.class.getDeclaredField("wxApi");
        api.setAccessible(true);
        realWx = api.get(null);
        // Answers as the SDK does without WeChat installed (false), and keeps what the app sends.
        api.set(null, Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class[]{IWXAPI.class}, (p, m, a) -> {
            if (m.getName().equals("sendReq")) wxSent.add(a[0]);
            // Methods returning boolean answer false and those returning int answer 0, as the
            // existing comment describes for a phone without WeChat; every other call, void ones
            // included, returns null.
            return m.getReturnType() == boolean.class ? false : m.getReturnType() == int.class ? 0 : null;
        }));
    }

    @After
    public void restoreWeChat() throws Exception {
        Field api = App.class.getDeclaredField("wxApi");
        api.setAccessible(true);
        api.set(null, realWx);
        // The test itself is added so that a subscription made during a test does not outlive it
        // on the default bus, which every test in the process shares.
        screens.add(this);
        for (Object screen : screens) {
            if (EventBus.getDefault().isRegistered(screen)) EventBus.getDefault().unregister(screen);
        }
    }

    @Subscribe
    public void onResp(BaseResp resp) {
        bus.add(resp);
    }

    static View child(ListView list, int position, int id) {
        // Measuring and laying the list out at 480 by 4000 pixels makes its rows exist as child
        // views; the adapter position becomes a child index by subtracting the first visible
        // position, so position 2 with first visible 0 is child 2.
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        return list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(id);
    }

    static String shown(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    long addAddress() throws Exception {
        // Adds one address through the API and returns the id of the first entry the list call
        // then gives back; on an account with just this address, that is the new one.
        ApiFactory.getHttpAPI().addAddress("Lin", "13912345678", "Room 1", 440106).execute();
        return ApiFactory.getHttpAPI().getAddressList(50, 0).execute().body().getData().list.get(0).id;
    }

    @Test
    public void cartSelectsCountsDeletesAndChecksOut() throws Exception {
        // Three cart entries with counts 1, 2 and 1.
        server.addToCart(PHONE, 1001, 2001, 1);
        server.addToCart(PHONE, 1002, 2002, 2);
        server.addToCart(PHONE, 1003, 2003, 1);
        loginAs(PHONE, true);
        MainActivity main = start(MainActivity.class, new Intent());
        main.findViewById(R.id.rb_cart).performClick();
        // The cart list exists only once the tab has been shown, so the wait checks for the view
        // before it asks its adapter.
        idleUntil(() -> main.findViewById(R.id.lv_cart) != null && ((ListView) main.findViewById(R.id.lv_cart)).getAdapter().getCount() == 3);
        ListView list = main.findViewById(R.id.lv_cart);

        child(list, 0, R.id.iv_select).performClick();
        // Row 0 (1001) alone totals 99, and select-all must total 314 for all three rows.
        assertEquals("合计：￥99", shown(main, R.id.tv_amount));
        main.findViewById(R.id.ll_all_select).performClick();
        assertEquals("合计：￥314", shown(main, R.id.tv_amount));

        // In manager mode the bottom button deletes the selected rows, as the drop to two rows
        // below shows.
        main.findViewById(R.id.tv_cart_manager).performClick();
        child(list, 0, R.id.tv_plus).performClick();
        idleUntil(() -> ((CartBean.CartPro) list.getAdapter().getItem(0)).num == 2);
        child(list, 0, R.id.tv_sub).performClick();
        idleUntil(() -> ((CartBean.CartPro) list.getAdapter().getItem(0)).num == 1);
        // A minus at count 1 changes nothing: only the plus and the first minus reach the server,
        // and the row still reads 1.
        child(list, 0, R.id.tv_sub).performClick();
        settle();
        assertEquals(2, server.requests("order/updateShoppingCart"));
        assertEquals("1", ((TextView) child(list, 0, R.id.tv_count_value)).getText().toString());

        // The test expects all rows still selected from select-all, so these taps clear rows 0 and
        // 2 and leave only 1002 to delete; the remaining rows are 1001 and 1003.
        child(list, 0, R.id.iv_select).performClick();
        child(list, 2, R.id.iv_select).performClick();
        main.findViewById(R.id.btn_take_order).performClick();
        idleUntil(() -> list.getAdapter().getCount() == 2);
        assertEquals(1003, ((CartBean.CartPro) list.getAdapter().getItem(1)).itemId);

        // Leaving manager mode turns the button back into checkout; after select-all the intent
        // must carry the cart ids of both rows in list order.
        main.findViewById(R.id.tv_cart_manager).performClick();
        main.findViewById(R.id.ll_all_select).performClick();
        main.findViewById(R.id.btn_take_order).performClick();
        Intent order = nextStarted();
        assertEquals(OrderCommitActivity.class.getName(), order.getComponent().getClassName());
        long[] ids = order.getLongArrayExtra("cartBuyIds");
        assertEquals(2, ids.length);
        assertEquals(((CartBean.CartPro) list.getAdapter().getItem(0)).id, ids[0]);
        assertEquals(((CartBean.CartPro) list.getAdapter().getItem(1)).id, ids[1]);
    }

    @Test
    public void orderFromCartPicksAddressPaysAndCancelledPayOpensOrderPage() throws Exception {
        server.addToCart(PHONE, 1001, 2001, 1);
        server.addToCart(PHONE, 1002, 2002, 2);
        loginAs(PHONE, true);
        addAddress();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderCommitActivity.class);
        intent.putExtra("cartBuyIds", new long[]{5001, 5002});
        OrderCommitActivity order = start(OrderCommitActivity.class, intent);
        screens.add(order);
        // The expected 235 is 1001 at 99 plus two of 1002 at 136; taken from the 314 of all three
        // cart rows it leaves 79 for one 1003.
        idleUntil(() -> shown(order, R.id.tv_total_amount).equals("￥235"));
        assertEquals(2, ((ListView) order.findViewById(R.id.nslv_good)).getAdapter().getCount());

        // Paying before an address is chosen may only toast, with no order/create request.
        order.findViewById(R.id.btn_pay).performClick();
        assertEquals("请选择收货地址", lastToast());
        assertEquals(0, server.requests("order/create"));

        order.findViewById(R.id.cl_addr_info).performClick();
        // The address list is opened for a result, so the test starts it from that intent, taps
        // its first row, and hands the finished screen's result code and data back to the order
        // screen itself.
        Intent pick = shadowOf(order).getNextStartedActivityForResult().intent;
        AddrListActivity addrList = start(AddrListActivity.class, pick);
        ListView addrs = addrList.findViewById(R.id.lv_addr_list);
        idleUntil(() -> addrs.getAdapter().getCount() == 1);
        addrs.performItemClick(addrs.getChildAt(0), 0, 0);
        assertTrue(addrList.isFinishing());
        shadowOf(order).receiveResult(pick, shadowOf(addrList).getResultCode(), shadowOf(addrList).getResultIntent());
        assertEquals("Lin", shown(order, R.id.tv_addr_name));

        // With an address set, pay reaches WeChat, and the proxy captures the PayReq, whose prepay
        // id must start with wx.
        order.findViewById(R.id.btn_pay).performClick();
        idleUntil(() -> !wxSent.isEmpty());
        assertTrue(((PayReq) wxSent.get(0)).prepayId.startsWith("wx"));

        WXPayEntryActivity payEntry = start(WXPayEntryActivity.class, new Intent());
        PayResp cancelled = new PayResp();
        // errCode -2 is the WeChat SDK's user-cancel code; the pay screen must toast, finish and
        // open the order's h5 page through a view intent that resolves to WebViewActivity.
        cancelled.errCode = -2;
        payEntry.onResp(cancelled);
        assertEquals("支付已取消", lastToast());
        assertTrue(payEntry.isFinishing());
        Uri page = nextStarted().getData();
        // The loadUrl must be the order page on the fixed h5 host with a numeric order id.
        assertTrue(page.getQueryParameter("loadUrl").matches("http://app\\.store\\.example/h5/index\\.html#/order\\?id=\\d+"));
        assertEquals(WebViewActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(new Intent(Intent.ACTION_VIEW, page), 0).activityInfo.name);
    }

    @Test
    public void addressesAddEditDeleteWithThreeLevelArea() throws Exception {
        loginAs(PHONE, true);
        // The list activity is kept in a controller so that pause and resume can be driven later;
        // each resume is expected to reload the list from the server.
        ActivityController<AddrListActivity> controller = Robolectric.buildActivity(AddrListActivity.class, new Intent()).setup();
        AddrListActivity addrList = controller.get();
        ListView addrs = addrList.findViewById(R.id.lv_addr_list);
        addrList.findViewById(R.id.btn_add_addr).performClick();
        EditAddrActivity edit = start(EditAddrActivity.class, nextStarted());
        ((TextView) edit.findViewById(R.id.et_sjr_name)).setText("Lin");
        ((TextView) edit.findViewById(R.id.et_phone)).setText("1391234567");
        ((TextView) edit.findViewById(R.id.et_addr_info)).setText("Room 1");
        // A ten-digit phone must fail with a toast and with no user/addAddress request.
        edit.findViewById(R.id.btn_save_addr).performClick();
        assertEquals("请输入收货人手机号", lastToast());
        assertEquals(0, server.requests("user/addAddress"));

        ((TextView) edit.findViewById(R.id.et_phone)).setText("13912345678");
        edit.findViewById(R.id.tv_shr_city).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // The top level is picked at once; each lower level waits for its own area request, the
        // first for 440100 and the second for 440106, so three levels cost two requests.
        pickArea(picker, 440000);
        idleUntil(() -> server.requests("user/getAreaCodeList") == 1 && pickArea(picker, 440100));
        idleUntil(() -> server.requests("user/getAreaCodeList") == 2 && pickArea(picker, 440106));
        // Once the third level is picked the dialog must be closed.
        assertFalse(picker.isShowing());
        edit.findViewById(R.id.btn_save_addr).performClick();
        idleUntil(edit::isFinishing);

        controller.pause().resume();
        idleUntil(() -> addrs.getAdapter().getCount() == 1);
        assertTrue(text(addrs.getChildAt(0), R.id.tv_addr_info).endsWith("Room 1"));
        addrs.getChildAt(0).findViewById(R.id.tv_addr_edit).performClick();
        edit = start(EditAddrActivity.class, nextStarted());
        ((TextView) edit.findViewById(R.id.et_sjr_name)).setText("Chen");
        edit.findViewById(R.id.btn_save_addr).performClick();
        idleUntil(edit::isFinishing);
        controller.pause().resume();
        // The row count alone already held after the last reload, so the wait also needs the new
        // name to show.
        idleUntil(() -> addrs.getChildCount() == 1 && text(addrs.getChildAt(0), R.id.tv_addr_name).equals("Chen"));

        addrs.getChildAt(0).findViewById(R.id.tv_addr_edit).performClick();
        edit = start(EditAddrActivity.class, nextStarted());
        // Delete is reached from the edit screen; after the toast, the reloaded list must be
        // empty.
        edit.findViewById(R.id.btn_del_addr).performClick();
        idleUntil(edit::isFinishing);
        assertEquals("删除成功", lastToast());
        controller.pause().resume();
        idleUntil(() -> addrs.getAdapter().getCount() == 0);
    }

    /** Taps the picker's row with this area id, as a user does; false while the list lacks it. */
    static boolean pickArea(Dialog picker, long id) {
        // The wanted row is found through the adapter's items rather than the list's children,
        // which need not exist yet.
        ListView list = picker.findViewById(R.id.lv_area_select);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((AddressBean.AddrItemBean) list.getAdapter().getItem(i)).id == id) {
                // getView builds a fresh row view, so the tap works even when the dialog's list
                // has not been laid out.
                list.getAdapter().getView(i, null, list).findViewById(R.id.tv_area_name).performClick();
                return true;
            }
        }
        // False lets idleUntil keep waiting until the next level's list holds this id.
        return false;
    }

    @Test
    public void h5LinkLoadsPageBridgePaysCommitsOrderAndBackGoesBackThenCloses() throws Exception {
        loginAs(PHONE, true);
        // The address and order are made through the API so that the bridge has a real order id to
        // pay.
        long addrId = addAddress();
        long orderId = ApiFactory.getHttpAPI().createOrder(1001, 2001, 1, addrId, 1, "").execute().body().getData().id;
        // The h5 page lives on the same host as the API, so a base ending in /api/ gives one
        // ending in /h5/items.
        String pageUrl = server.baseUrl().replace("/api/", "/h5/items");
        // A plain activity gives the context for the scheme link, and the page address travels
        // url-encoded in loadUrl.
        WeChatShare.openSchemeUrl(Robolectric.setupActivity(Activity.class), RuntimeEnvironment.getApplication().getString(R.string.h5), "loadUrl", StringUtils.urlEncode(pageUrl));
        Intent link = nextStarted();
        assertEquals(WebViewActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        WebViewActivity page = start(WebViewActivity.class, link);
        screens.add(page);
        // The page's web view is the first child of fl_webview; the system WebView behind it has a
        // shadow that records loads, history and script bridges.
        WebView web = (WebView) ((android.view.ViewGroup) page.findViewById(R.id.fl_webview)).getChildAt(0);
        android.webkit.WebView system = (android.webkit.WebView) web.getView();
        assertEquals(pageUrl, shadowOf(system).getLastLoadedUrl());

        // The object registered as js2Native is called by reflection, as page script would call
        // it, with a JSON message.
        Object bridge = shadowOf(system).getJavascriptInterface("js2Native");
        Method call = bridge.getClass().getMethod("jsCallNative", String.class);
        call.setAccessible(true);
        // A weChatPay message with an order id must make one order/pay request and send a WeChat
        // request into wxSent.
        call.invoke(bridge, "{\"type\":\"weChatPay\",\"id\":" + orderId + "}");
        idleUntil(() -> !wxSent.isEmpty());
        assertEquals(1, server.requests("order/pay"));

        // commitOrder opens the order screen for the given item, and two of 1003 at 79 each give
        // 158.
        call.invoke(bridge, "{\"type\":\"commitOrder\",\"item\":{\"itemId\":1003,\"itemSkuId\":2003,\"num\":2}}");
        OrderCommitActivity order = start(OrderCommitActivity.class, nextStarted());
        screens.add(order);
        idleUntil(() -> shown(order, R.id.tv_total_amount).equals("￥158"));
        assertEquals(1, ((ListView) order.findViewById(R.id.nslv_good)).getAdapter().getCount());

        // A link on the same host is not overridden, so the WebView follows it itself; the two
        // pushed entries give it a page to go back to.
        assertFalse(shadowOf(system).getWebViewClient().shouldOverrideUrlLoading(system, pageUrl + "/2"));
        shadowOf(system).pushEntryToHistory(pageUrl); // the WebView keeps the page and follows the link itself
        shadowOf(system).pushEntryToHistory(pageUrl + "/2");
        // The first back tap must go back inside the WebView and keep the activity, and the second
        // must finish it.
        page.findViewById(R.id.iv_back).performClick();
        assertEquals(1, shadowOf(system).getGoBackInvocations());
        assertFalse(page.isFinishing());
        page.findViewById(R.id.iv_back).performClick();
        assertTrue(page.isFinishing());

        // A link to a page of another host is not loaded with the bridge.
        String elsewhere = "http://elsewhere.example/h5/items";
        WeChatShare.openSchemeUrl(page, RuntimeEnvironment.getApplication().getString(R.string.h5), "loadUrl", StringUtils.urlEncode(elsewhere));
        WebViewActivity other = start(WebViewActivity.class, nextStarted());
        screens.add(other);
        WebView otherWeb = (WebView) ((android.view.ViewGroup) other.findViewById(R.id.fl_webview)).getChildAt(0);
        // Only the URL is compared: whatever the other page loads instead, it may not be the
        // foreign address.
        assertFalse(elsewhere.equals(shadowOf((android.webkit.WebView) otherWeb.getView()).getLastLoadedUrl()));
    }

    @Test
    public void weChatRepliesReachEventBusAndCloseTheScreen() throws Exception {
        // The test registers itself so that onResp sees what the WeChat reply screens post, and
        // restoreWeChat unregisters it afterwards.
        EventBus.getDefault().register(this);
        SendAuth.Resp auth = new SendAuth.Resp();
        auth.code = "wx-code";
        WXEntryActivity entry = start(WXEntryActivity.class, new Intent());
        entry.onResp(auth);
        assertTrue(entry.isFinishing());
        PayResp paid = new PayResp();
        WXPayEntryActivity payEntry = start(WXPayEntryActivity.class, new Intent());
        payEntry.onResp(paid);
        assertTrue(payEntry.isFinishing());
        // Both replies must arrive in the order they were posted, as the very objects handed in.
        assertEquals(2, bus.size());
        assertTrue(bus.get(0) == auth && bus.get(1) == paid);
    }

    @Test
    public void cartCountReplyLandsOnItsOwnRow() throws Exception {
        // Two cart rows with counts 1 and 3.
        server.addToCart(PHONE, 1001, 2001, 1);
        server.addToCart(PHONE, 1002, 2002, 3);
        loginAs(PHONE, true);
        MainActivity main = start(MainActivity.class, new Intent());
        main.findViewById(R.id.rb_cart).performClick();
        idleUntil(() -> main.findViewById(R.id.lv_cart) != null && ((ListView) main.findViewById(R.id.lv_cart)).getAdapter().getCount() == 2);
        ListView list = main.findViewById(R.id.lv_cart);
        main.findViewById(R.id.tv_cart_manager).performClick();
        child(list, 0, R.id.tv_plus).performClick();
        // Selecting row 1 while row 0's plus is still waiting for its reply must not move that
        // reply: row 0 gets 2 and row 1 keeps 3.
        child(list, 1, R.id.iv_select).performClick();
        idleUntil(() -> server.requests("order/updateShoppingCart") == 1);
        settle();
        assertEquals(2, ((CartBean.CartPro) list.getAdapter().getItem(0)).num);
        assertEquals(3, ((CartBean.CartPro) list.getAdapter().getItem(1)).num);
        // Two minus taps on different rows before either reply comes back; each reply must land on
        // its own row, giving 1 and 2.
        child(list, 1, R.id.tv_sub).performClick();
        child(list, 0, R.id.tv_sub).performClick();
        // Three requests in all: one plus and two minus.
        idleUntil(() -> server.requests("order/updateShoppingCart") == 3);
        settle();
        assertEquals(1, ((CartBean.CartPro) list.getAdapter().getItem(0)).num);
        assertEquals(2, ((CartBean.CartPro) list.getAdapter().getItem(1)).num);
    }

    @Test
    public void areaPickerStopsAtItsLastLevelAndAnEarlierTabDropsLaterOnes() throws Exception {
        loginAs(PHONE, true);
        AddressPickerDialog picker = new AddressPickerDialog(Robolectric.setupActivity(Activity.class));
        List<AddressBean.AddrItemBean[]> picked = new ArrayList<>();
        picker.setOnAddressSelectedListener(items -> picked.add(items));
        // With a maximum of two levels, the second pick is the last one.
        picker.setMaxLevel(2);
        picker.show();
        android.support.design.widget.TabLayout tabs = picker.findViewById(R.id.tl_area_select);
        pickArea(picker, 440000);
        idleUntil(() -> tabs.getTabCount() == 2);
        // Going back to the first tab must drop the second tab.
        tabs.getTabAt(0).select();
        assertEquals(1, tabs.getTabCount());
        pickArea(picker, 330000);
        // Picking 330000 and then 330100 costs one more area request, two in all; the count
        // checked again after settle shows no third-level list is fetched once the last level is
        // picked.
        idleUntil(() -> server.requests("user/getAreaCodeList") == 2 && pickArea(picker, 330100));
        assertFalse(picker.isShowing());
        settle();
        assertEquals(2, server.requests("user/getAreaCodeList"));
        // The listener must fire once, with the picked areas in level order.
        assertEquals(1, picked.size());
        assertEquals(330000, picked.get(0)[0].id);
        assertEquals(330100, picked.get(0)[1].id);
    }
}
