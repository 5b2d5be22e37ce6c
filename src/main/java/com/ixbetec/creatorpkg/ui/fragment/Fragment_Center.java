/*
 * Shows a fixed web page in a ScrollWebView with pull-to-refresh and ties its reloads to the
 * stored user token. initViews runs once: it configures the web view, loads the page and remembers
 * the token as it stood then in userToken. onScrolled allows pull-to-refresh only at the top of
 * the page, and the page client stops the spinner when a load finishes. onResume sends the host to
 * tab 0 when the token is gone after a pause, and reloads once when a token appears that was
 * missing before. onHiddenChanged reloads on show while no token is stored, and
 * CenterWebViewClient routes links by their scheme.
 */
package com.ixbetec.creatorpkg.ui.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.ixbetec.creatorpkg.R;
import com.ixbetec.creatorpkg.util.StringUtils;
import com.ixbetec.creatorpkg.util.WeChatShare;
import com.ixbetec.creatorpkg.component.CacheManager;
import com.ixbetec.creatorpkg.model.http.RequestHelper;
import com.ixbetec.creatorpkg.ui.MainActivity;
import com.ixbetec.creatorpkg.ui.login.LoginInActivity;
import com.ixbetec.creatorpkg.widget.ScrollWebView;

public class Fragment_Center extends Fragment implements ScrollWebView.OnScrollChangedListener {
    View                         rootView;
    SwipeRefreshLayout           refreshLayout;
    ScrollWebView                webView;
    WebSettings                  webSettings;

    boolean started;

    /**
     * The token last taken from the cache; onResume compares against it to spot a new login.
     * Nothing here clears it, so a later logout does not reset it.
     */
    String userToken = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Setup runs only when the layout is first inflated, so the web view and its loaded page
        // survive a view recreation.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_center, container, false);
            initViews();
        }
        return rootView;
    }

    private void initViews() {
        refreshLayout = rootView.findViewById(R.id.spl_center);
        webView = rootView.findViewById(R.id.wv_center);

        initWebView();

        userToken = CacheManager.getInstance(getActivity()).getString("user_token");

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (webView != null) {
                    webView.reload();
                }
            }
        });
    }

    private void initWebView() {
        webView.requestFocus(View.FOCUS_DOWN);
        webView.setOnScrollChanged(this);

        webSettings = webView.getSettings();
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Image loading starts off, and onPageFinished turns it on once a page has finished.
        webSettings.setLoadsImagesAutomatically(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NORMAL);

        webSettings.setDefaultTextEncodingName("utf-8");

        // 设置是否加载网络图片
        webSettings.setBlockNetworkImage(false);
        webSettings.setAllowFileAccess(true);
        // Keeps the default agent string and appends RequestHelper's agent after a space.
        webSettings.setUserAgentString(webSettings.getUserAgentString() + " " + RequestHelper.getUserAgent());

        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setUseWideViewPort(true);

        webSettings.setLoadWithOverviewMode(true);

        webView.setWebViewClient(new CenterWebViewClient());
        webView.setWebChromeClient(new CenterChromeClient());
        // 开启本地DOM存储
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        // Cookies are synced before the first load, as they are before each reload that a token
        // change triggers.
        WeChatShare.syncWebCookies(getActivity());
        webView.loadUrl("https://app.mall.example/h5/index.html#/upgrade");
    }

    @Override
    public void onScrolled(int y, int oldy) {
        // Pull-to-refresh is enabled only when the page is scrolled to the very top (y of 0), so
        // scrolling up inside the page does not start a refresh.
        if (y == 0) {
            refreshLayout.setEnabled(true);
        } else {
            refreshLayout.setEnabled(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // After the first pause, a missing token sends the host MainActivity to tab 0 and skips
        // the rest.
        if (StringUtils.isBlank(CacheManager.getInstance(getActivity()).getString("user_token"))
                && started) {
            ((MainActivity) getActivity()).selectTab(0);
            return;
        }

        // Reloads only on the change from no remembered token to a stored one; once userToken is
        // set, later resumes do not reload.
        if (StringUtils.isBlank(userToken)) {
            if (!StringUtils.isBlank(CacheManager.getInstance(getActivity()).getString("user_token"))) {
                userToken = CacheManager.getInstance(getActivity()).getString("user_token");
                if (isVisible()) {
                    if (webView != null) {
                        WeChatShare.syncWebCookies(getActivity());
                        webView.reload();
                    }
                }
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Showing the fragment reloads the page with fresh cookies only while no token is
            // stored.
            if (StringUtils.isBlank(CacheManager.getInstance(getActivity()).getString("user_token"))) {
                if (webView != null) {
                    WeChatShare.syncWebCookies(getActivity());
                    webView.reload();
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        started = true;
    }

    /**
     * Decides per URL whether to open login, load the page in place, hand the URL to WeChatShare
     * or use default handling.
     */
    private class CenterWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Any URL containing the login scheme opens LoginInActivity and is not loaded.
            if (url.contains("ckb://login")) {
                startActivity(new Intent(getActivity(), LoginInActivity.class));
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
        public void onPageFinished(WebView webView, String s) {
            super.onPageFinished(webView, s);
            // Reads the flag from the callback's web view but writes it through webSettings, which
            // belong to that same view.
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

    private class CenterChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView webView, int newProgress) {
        }

        @Override
        public void onReceivedTitle(WebView webView, String s) {
            super.onReceivedTitle(webView, s);
        }
    }
}
