/*
 * Robolectric tests of the home tab against ShopTestBase's test server: the feed's rows, paging on
 * scroll, pull to refresh and the sign dialog; the cached feed and category tabs on a later start,
 * with the category page's web view, user agent, cookie and link handling; the center tab's
 * upgrade page; and how HomeAdapter maps page items to row types. Row counts follow the layout
 * checked in the last test: a banner row, an operation row, one row per page item, then a footer.
 */
package com.ixbetec.creatorpkg;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixbetec.creatorpkg.app.App;
import com.ixbetec.creatorpkg.model.bean.HomeBean;
import com.ixbetec.creatorpkg.ui.adapter.HomeAdapter;
import com.ixbetec.creatorpkg.ui.MainActivity;
import com.ixbetec.creatorpkg.ui.login.LoginInActivity;
import com.ixbetec.creatorpkg.util.WeChatShare;
import com.ixbetec.creatorpkg.widget.dialog.SignDialog;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.WebView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTabTest extends ShopTestBase {

    static final String PHONE = "13800000001";

    /**
     * Starts MainActivity and taps the view with the given id to switch tabs.
     */
    MainActivity openTab(int tab) {
        MainActivity main = start(MainActivity.class, new Intent());
        main.findViewById(tab).performClick();
        return main;
    }

    /**
     * The library WebView wraps an android.webkit.WebView behind getView(), and the URL is read
     * from that view's shadow.
     */
    static String loaded(WebView web) {
        return shadowOf((android.webkit.WebView) web.getView()).getLastLoadedUrl();
    }

    static ViewGroup row(RecyclerView list, int position) throws Exception {
        // Scrolling and idling make the list lay out and bind the row; a position still not laid
        // out gives a null holder and a NullPointerException.
        list.scrollToPosition(position);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return (ViewGroup) list.findViewHolderForAdapterPosition(position).itemView;
    }

    static java.util.List<String> started(ShopTestBase test) {
        java.util.List<String> names = new java.util.ArrayList<>();
        for (Intent i = test.nextStarted(); i != null; i = test.nextStarted()) {
            // Drains every started intent; one with no component is recorded by its data instead.
            names.add(i.getComponent() != null ? i.getComponent().getClassName() : String.valueOf(i.getData()));
        }
        return names;
    }

    static int count(ViewGroup root, int id) {
        return ((ViewGroup) root.findViewById(id)).getChildCount();
    }

    @Test
    public void homeFeedShowsPagesRefreshesAndSigns() throws Exception {
        loginAs(PHONE, true);
        MainActivity main = openTab(R.id.rb_home);
        RecyclerView list = main.findViewById(R.id.rv_fragment_home);
        // 23 rows are the 3 fixed rows plus 20 page items, and the sign dialog must be up once the
        // feed is shown.
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 23);
        assertTrue(ShadowDialog.getLatestDialog() instanceof SignDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Row 0 is the banner row, row 1 the operation row and row 2 the first page item.
        ViewGroup banner = row(list, 0);
        assertEquals(3, count(banner, R.id.banner_img));
        assertEquals(4, count(banner, R.id.ll_class_par));
        ViewGroup operation = row(list, 1);
        assertEquals(8, count(operation, R.id.hmv_home));
        assertEquals(View.VISIBLE, operation.findViewById(R.id.iv_invite_friend).getVisibility());
        ViewGroup goods = row(list, 2).findViewById(R.id.ll_good_par);
        assertEquals(11, goods.getChildCount());
        assertTrue(goods.getChildAt(10) instanceof FrameLayout);
        // While the list holds 23 rows, row 22 is the footer and shows the loading indicator.
        assertEquals(View.VISIBLE, row(list, 22).findViewById(R.id.pb_load_more).getVisibility());

        // Going back to row 0 gives scrollBy room to travel, so the scroll to the end really
        // happens and the next page is requested.
        row(list, 0);
        list.scrollBy(0, 100000);
        // 29 rows means six page items came from the second page/index request; row 22 is now a
        // page item and row 28 the footer.
        idleUntil(() -> list.getAdapter().getItemCount() == 29);
        assertEquals(2, server.requests("page/index"));
        assertEquals(11, count(row(list, 22), R.id.ll_good_par));
        assertEquals(View.VISIBLE, row(list, 28).findViewById(R.id.ll_load_more).getVisibility());

        SwipeRefreshLayout refresh = main.findViewById(R.id.spl_home);
        // SwipeRefreshLayout keeps its listener in a private field with no getter, so reflection
        // fetches it and onRefresh is called directly.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        idleUntil(() -> list.getAdapter().getItemCount() == 23);
        assertEquals(3, server.requests("page/index"));
        // The refresh reloads the first page, back to 23 rows, and the sign dialog is still shown
        // only once.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof SignDialog).count());
    }

    @Test
    public void nextStartShowsCachedFeedAndCategoryPageLoadsCatUrl() throws Exception {
        loginAs(PHONE, true);
        MainActivity first = openTab(R.id.rb_home);
        idleUntil(() -> cache().getAsObject("homeCache") != null);
        HomeBean cached = (HomeBean) cache().getAsObject("homeCache");
        first.finish();

        // dialogs counts what has been shown so far; the second start must show 23 rows at once,
        // from the cache, and add no dialog.
        int dialogs = ShadowDialog.getShownDialogs().size();
        MainActivity main = openTab(R.id.rb_home);
        RecyclerView list = main.findViewById(R.id.rv_fragment_home);
        assertEquals(23, list.getAdapter().getItemCount());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        TabLayout tabs = main.findViewById(R.id.tl_home);
        // The 4 tabs are Fragment_Run plus three categories, so tab 2 is category index 1.
        assertEquals(4, tabs.getTabCount());
        assertEquals(cached.categoryList.get(1).name, tabs.getTabAt(2).getText().toString());

        ViewPager pager = main.findViewById(R.id.vp_home);
        pager.setCurrentItem(2);
        settle();
        WebView web = null;
        // Keeps the web view of the last page that has content, which should be the selected
        // category page.
        for (int i = 0; i < pager.getChildCount(); i++) {
            ViewGroup content = pager.getChildAt(i).findViewById(R.id.fl_content);
            if (content != null && content.getChildCount() > 0) web = (WebView) content.getChildAt(0);
        }
        assertEquals(cached.categoryList.get(1).url, loaded(web));
        assertTrue(web.getSettings().getUserAgentString().endsWith("Android" + android.os.Build.VERSION.RELEASE + "/Version1.0.0"));
        assertTrue(CookieManager.getInstance().getCookie("app.shop.example").startsWith("ck_tk=" + cache().getString("user_token") + ";"));

        android.webkit.WebView system = (android.webkit.WebView) web.getView();
        // True means the web view client handled the link itself, and the login link must start
        // LoginInActivity and nothing else.
        assertTrue(shadowOf(system).getWebViewClient().shouldOverrideUrlLoading(system, "ckb://login"));
        assertEquals(Arrays.asList(LoginInActivity.class.getName()), started(this));
        assertTrue(shadowOf(system).getWebViewClient().shouldOverrideUrlLoading(system, "ckb://creatorpkg/main?tabId=0"));
    }

    @Test
    public void centerTabLoadsUpgradePageWithTokenAndLoginLinkOpensLogin() throws Exception {
        loginAs(PHONE, false);
        MainActivity main = start(MainActivity.class, new Intent());
        settle();
        WebView web = main.findViewById(R.id.wv_center);
        assertEquals("https://app.mall.example/h5/index.html#/upgrade", loaded(web));
        assertTrue(CookieManager.getInstance().getCookie("app.shop.example").startsWith("ck_tk=" + cache().getString("user_token") + ";"));
        // A release build sends the token as well, to its own host.
        App.getInstance().isDebug = false;
        // Called directly to write the cookies again with the changed flag; isDebug stays false
        // for the rest of this test.
        WeChatShare.syncWebCookies(main);
        assertTrue(CookieManager.getInstance().getCookie("www.abc.com").startsWith("ck_tk=" + cache().getString("user_token") + ";"));

        android.webkit.WebView system = (android.webkit.WebView) web.getView();
        assertTrue(shadowOf(system).getWebViewClient().shouldOverrideUrlLoading(system, "ckb://login"));
        assertEquals(Arrays.asList(LoginInActivity.class.getName()), started(this));
    }

    @Test
    public void homeAdapterRowTypesFollowPageItems() {
        HomeAdapter adapter = new HomeAdapter(RuntimeEnvironment.getApplication(), new HomeBean());
        // An empty HomeBean gives only the fixed rows: type 1, type 2 and footer type 4.
        assertEquals(3, adapter.getItemCount());
        assertEquals(Arrays.asList(1, 2, 4), types(adapter));
        HomeBean page = new HomeBean();
        page.pageItem = new ArrayList<>(Arrays.asList(page.new PageItem(), page.new PageItem()));
        adapter.setPageItems(page);
        assertEquals(Arrays.asList(1, 2, 0, 0, 4), types(adapter));
        List<String> events = new ArrayList<>();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                events.add("inserted " + start + "+" + count);
            }
        });
        adapter.appendPageItems(Arrays.asList(page.new PageItem()));
        assertEquals(Arrays.asList(1, 2, 0, 0, 0, 4), types(adapter));
        // With page items at positions 2 and 3, the appended one lands at 4, before the footer,
        // reported as a single insertion there.
        assertEquals(Arrays.asList("inserted 4+1"), events);
    }

    static List<Integer> types(HomeAdapter adapter) {
        List<Integer> types = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) types.add(adapter.getItemViewType(i));
        return types;
    }
}
