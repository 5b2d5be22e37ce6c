/*
 * Shows the web page named by the catUrl argument in a ScrollWebView created in code, and delays
 * all setup until the view exists and the fragment is visible. onCreateView marks the view as
 * created and calls loadData, which builds the page only once, when viewCreated and isViewVisible
 * hold and dataLoaded does not. initPage reads the argument, wires pull-to-refresh and builds and
 * loads the web view. Login-scheme links open LoginInActivity through onRetry, other non-web
 * schemes go to WeChatShare.openUrl, and JavaScript alerts are dismissed unseen.
 */
package com.ixbetec.creatorpkg.ui.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.ixbetec.creatorpkg.R;
import com.ixbetec.creatorpkg.util.WeChatShare;
import com.ixbetec.creatorpkg.base.BaseFragment;
import com.ixbetec.creatorpkg.model.http.RequestHelper;
import com.ixbetec.creatorpkg.ui.login.LoginInActivity;
import com.ixbetec.creatorpkg.widget.ScrollWebView;
import com.ixbetec.creatorpkg.widget.VpSwipeRefreshLayout;

public class Fragment_Class extends BaseFragment implements ScrollWebView.OnScrollChangedListener {

    View                         rootView;
    VpSwipeRefreshLayout refreshLayout;
    FrameLayout                  webContainer;
    ScrollWebView                webView;
    WebSettings                  webSettings;

    private String catUrl;

    /**
     * Set in onCreateView; loadData does nothing until it is true, since the views it looks up
     * come from rootView.
     */
    private boolean viewCreated;
    /**
     * Set before initPage runs, so the page is built at most once per fragment instance.
     */
    private boolean dataLoaded;

    public Fragment_Class() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is reused, and dataLoaded stops loadData from rebuilding a page it already
        // holds.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_class, container, false);
        }

        viewCreated = true;
        loadData();

        return rootView;
    }

    @Override
    protected void loadData() {
        // All three conditions must hold; a call while isViewVisible is false does nothing, and a
        // later call once it is true builds the page.
        if (viewCreated && isViewVisible && !dataLoaded) {
            dataLoaded = true;
            initPage();
        }
    }

    private void initPage() {
        // Requires arguments holding a catUrl string, which becomes the URL loaded in
        // setupWebView.
        catUrl = getArguments().getString("catUrl");
        findViews();
        setupRefresh();
        setupWebView();
    }

    private void findViews() {
        refreshLayout = rootView.findViewById(R.id.spl_webview);
        webContainer = rootView.findViewById(R.id.fl_content);
    }

    private void setupRefresh() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (webView != null) {
                    webView.reload();
                }
            }
        });
    }

    private void setupWebView() {
        // The web view is built in code, and any earlier child of fl_content is removed first, so
        // the container holds only this view.
        webView = new ScrollWebView(getActivity());
        webView.setOnScrollChanged(this);
        webContainer.removeAllViews();
        webContainer.addView(webView);

        webView.requestFocus(View.FOCUS_DOWN);

        webSettings = webView.getSettings();
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Image loading starts off, and onPageFinished turns it on after a page has finished.
        webSettings.setLoadsImagesAutomatically(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NORMAL);

        webSettings.setDefaultTextEncodingName("utf-8");

        // 设置是否加载网络图片
        webSettings.setBlockNetworkImage(false);
        // Keeps the default agent string and appends RequestHelper's agent after a space.
        webSettings.setUserAgentString(webSettings.getUserAgentString() + " " + RequestHelper.getUserAgent());

        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setUseWideViewPort(true);

        webSettings.setLoadWithOverviewMode(true);

        webView.setWebViewClient(new ClassWebViewClient());
        webView.setWebChromeClient(new ClassChromeClient());
        // 开启本地DOM存储
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        // Cookies are synced before catUrl is loaded.
        WeChatShare.syncWebCookies(getActivity());
        webView.loadUrl(catUrl);
    }

    @Override
    public void onRetry() {
        // Opens the login screen; ClassWebViewClient calls it for any URL containing the login
        // scheme.
        startActivity(new Intent(getActivity(), LoginInActivity.class));
    }

    @Override
    public void onScrolled(int y, int oldy) {
        // Pull-to-refresh is enabled only at the very top of the page (y of 0), so scrolling up
        // inside the page does not start a refresh.
        if (y == 0) {
            refreshLayout.setEnabled(true);
        } else {
            refreshLayout.setEnabled(false);
        }
    }

    private class ClassWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.contains("ckb://login")) {
                onRetry();
                return true;
            }

            // An http or https URL with a hit target falls through to the default handling at the
            // end; any other scheme goes to WeChatShare.openUrl.
            if (url.startsWith("http://") || url.startsWith("https://")) {
                WebView.HitTestResult hitTestResult = view.getHitTestResult();

                // 没有点击目标时在当前页面内加载
                if (!TextUtils.isEmpty(url) && hitTestResult == null) {
                    view.loadUrl(url);
                    return true;
                }
            } else {
                WeChatShare.openUrl(getActivity(), url);
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
            super.onPageStarted(webView, s, bitmap);
        }

        @Override
        public void onPageFinished(WebView view, String s) {
            // The field webView is the only web view this client is attached to, so it is the same
            // view the callback passes in.
            super.onPageFinished(webView, s);
            if (!webView.getSettings().getLoadsImagesAutomatically()) {
                webSettings.setLoadsImagesAutomatically(true);
            }
            // Stops the spinner that a pull-to-refresh started.
            refreshLayout.setRefreshing(false);
        }

        @Override
        public void onLoadResource(WebView webView, String s) {
            super.onLoadResource(webView, s);
        }

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
            super.onReceivedSslError(webView, sslErrorHandler, sslError);
        }

        @Override
        public void onReceivedError(WebView webView, int i, String s, String s1) {
            super.onReceivedError(webView, i, s, s1);
        }
    }

    private class ClassChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView webView, int newProgress) {
        }

        @Override
        public void onReceivedTitle(WebView webView, String s) {
            super.onReceivedTitle(webView, s);
        }

        @Override
        public boolean onJsAlert(WebView webView, String s, String s1, JsResult jsResult) {
            // Cancels every alert without showing it and returns true, so the page's script
            // carries on as though the alert were dismissed.
            jsResult.cancel();
            return true;
        }
    }
}
