/*
 * Shows one web page in a WebView built in code and placed in a frame, loading the URL from the
 * intent's "loadUrl" query parameter only when it is http(s) on the server's host or on one of
 * H5_HOSTS. Pages call back through the "js2Native" bridge with JSON messages that start a pay
 * request, share a mini program with a capture of the page, or open the order commit screen. Pay
 * results arrive later as EventBus events and, for an order this screen paid, reload the page.
 * Pull to refresh works only while the page is scrolled to the top.
 */
package com.ixbetec.creatorpkg.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.ixbetec.creatorpkg.R;
import com.ixbetec.creatorpkg.base.BaseActivity;
import com.ixbetec.creatorpkg.model.bean.HomeBean;
import com.ixbetec.creatorpkg.model.bean.OrderCreateBean;
import com.ixbetec.creatorpkg.model.bean.PayBean;
import com.ixbetec.creatorpkg.model.http.ApiBaseUrl;
import com.ixbetec.creatorpkg.model.http.ApiFactory;
import com.ixbetec.creatorpkg.model.http.HttpCallback;
import com.ixbetec.creatorpkg.model.http.RequestHelper;
import com.ixbetec.creatorpkg.ui.order.OrderCommitActivity;
import com.ixbetec.creatorpkg.util.WeChatShare;
import com.ixbetec.creatorpkg.util.DensityUtil;
import com.ixbetec.creatorpkg.util.Logger;
import com.ixbetec.creatorpkg.util.StringUtils;
import com.ixbetec.creatorpkg.util.ToastUtils;
import com.ixbetec.creatorpkg.util.ViewCapture;
import com.ixbetec.creatorpkg.widget.ScrollWebView;
import com.ixbetec.creatorpkg.widget.VpSwipeRefreshLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;

import retrofit2.Call;

public class WebViewActivity extends BaseActivity implements View.OnClickListener,ScrollWebView.OnScrollChangedListener {


    FrameLayout webContainer;
    ImageView backButton;
    TextView titleView;
    VpSwipeRefreshLayout refreshLayout;
    ScrollWebView webView;
    TextView pageTitle;
    ProgressBar progressBar;
    WebSettings webSettings;
    /**
     * Set only after the server returns pay data; pay results are ignored while it is 0 or less.
     */
    long payOrderId;
    /**
     * Stays empty until an intent supplies an accepted link; setupWebView loads whatever it holds.
     */
    String url = "";
    String lastUrl = "";

    /**
     * Hosts of the app's own H5 pages; with the server's host, the only pages this screen loads
     * from a link, since they get JavaScript and the js2Native bridge.
     */
    private static final String[] H5_HOSTS = {"app.example", "app.store.example", "app.mall.example", "app.shop.example"};

    @Override
    protected int getLayoutId() {
        return R.layout.activity_webview;
    }

    @Override
    protected void initViews() {
        // The URL must be read before setupWebView, which loads it, and bindViews must run first
        // because setupWebView fills webContainer.
        readIntentUrl();
        EventBus.getDefault().register(this);
        bindViews();
        setupWebView();
    }

    private void readIntentUrl() {
        handleIntent(getIntent());
    }

    private void setupWebView() {
        webView = new ScrollWebView(this);
        webView.setOnScrollChanged(this);
        webContainer.removeAllViews();
        webContainer.addView(webView);
        webView.requestFocus(View.FOCUS_DOWN);
        webSettings = webView.getSettings();
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true); //支持通过JS打开新窗口
        // Images stay off for the first load and are turned on in onPageFinished.
        webSettings.setLoadsImagesAutomatically(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NORMAL);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setBlockNetworkImage(false);
        webSettings.setAllowFileAccess(true);
        // Keeps the WebView's own agent and appends the app's, so pages see both.
        webSettings.setUserAgentString(webSettings.getUserAgentString()+" "+RequestHelper.getUserAgent());
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setUseWideViewPort(true); //将图片调整到适应webview的大小
        webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        webView.setWebViewClient(new PageClient());
        webView.setWebChromeClient(new ChromeClient());
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webView.addJavascriptInterface(new JsBridge(this),"js2Native");
        WeChatShare.syncWebCookies(this);
        webView.loadUrl(url);
    }

    private void bindViews(){
        webContainer = findView(R.id.fl_webview);
        backButton = findView(R.id.iv_back);
        titleView = findView(R.id.tv_title);
        refreshLayout = findView(R.id.spl_webview);
        pageTitle = findView(R.id.tv_title);
        progressBar = findView(R.id.pb_loadUrl);
        backButton.setOnClickListener(this);
        titleView.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if(webView != null)
                    webView.reload();
            }
        });
    }



    @Override
    public void onScrolled(int y, int oldy) {
        // Enabled only at the very top, so a downward swipe on a scrolled page scrolls it instead
        // of starting a refresh.
        if(y == 0){
            refreshLayout.setEnabled(true);
        }else {
            refreshLayout.setEnabled(false);
        }
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.iv_back){
            if(webView.canGoBack()) {
                webView.goBack();
            }else {
                closeWithAnimation();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
        // If the new link is rejected, url keeps its previous value and that same page is loaded
        // again.
        if(webView != null)
            webView.loadUrl(url);
    }

    private void handleIntent(Intent intent){
        Uri data = intent.getData();
        if(data != null){
            String loadUrl = data.getQueryParameter("loadUrl");
            // A link that fails isAppPage is dropped, leaving url and lastUrl unchanged.
            if(!StringUtils.isEmptyOrZero(loadUrl) && isAppPage(loadUrl)) {
                url = StringUtils.normalizeUri(loadUrl);
                lastUrl = url;

                Logger.getInstance().log(url);
            }
        }
    }


    private static boolean isAppPage(String link) {
        Uri page = Uri.parse(link);
        String host = page.getHost();
        return ("http".equals(page.getScheme()) || "https".equals(page.getScheme()))
                && (Uri.parse(ApiBaseUrl.baseUrl).getHost().equals(host) || Arrays.asList(H5_HOSTS).contains(host));
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

    }

    private void requestPay(final long orderId) {
        // payOrderId is set only in onSuccess, so a failed request leaves any earlier id in place
        // and shows nothing.
        Call call = ApiFactory.getHttpAPI().payOrder(orderId);
        RequestHelper.getInstance().enqueue(this, call, new HttpCallback<PayBean>() {
            @Override
            public void onSuccess(final PayBean bean) {
                payOrderId = orderId;
                WeChatShare.sendPayRequest(bean.pay);
            }

            @Override
            public void onFailure(String msg) {}
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key walks the page history first and leaves the screen only when there is none.
        if(keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()){
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();

        webView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BaseResp resp) {
        Logger.getInstance().log("baseResp=" + resp.errCode);
        // Only pay-type responses matter, and only after this screen started a payment.
        if (resp.getType() != ConstantsAPI.COMMAND_PAY_BY_WX || payOrderId <= 0){
            return;
        }
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                ToastUtils.showToast("\u652f\u4ed8\u5df2\u53d6\u6d88", false);
                // Cancel and success take the same steps: from an order list page, open that
                // order's page through the app scheme, with the link URL-encoded as the loadUrl
                // parameter (id 42 gives "...#/order?id=42"), then reload.
                if (webView.getUrl().contains("order_list"))
                    WeChatShare.openSchemeUrl(this, getString(R.string.h5), "loadUrl", StringUtils.urlEncode("http://app.example/h5/index.html#/order?id=" + payOrderId));
                if (webView != null)
                    webView.reload();
                break;
            case BaseResp.ErrCode.ERR_OK:
                if (webView.getUrl().contains("order_list"))
                    WeChatShare.openSchemeUrl(this, getString(R.string.h5), "loadUrl", StringUtils.urlEncode("http://app.example/h5/index.html#/order?id=" + payOrderId));
                if (webView != null)
                    webView.reload();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initViews, so a destroyed screen receives no further pay
        // events.
        EventBus.getDefault().unregister(this);
        if(webView != null){
            // The WebView is detached from its parent before destroy, since it was added to
            // webContainer in code.
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView( webView );
            }
            webView.removeAllViews();
            webView.setLayerType(View.LAYER_TYPE_NONE,null);
            webView.destroy();
        }
    }

    private class ChromeClient extends WebChromeClient{
        @Override
        public void onProgressChanged(WebView webView, int i) {
            // The bar hides at 100 and shows again for any lower value, including the start of the
            // next load.
            progressBar.setProgress(i);
            if(i == 100)
                progressBar.setVisibility(View.GONE);
            else
                progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onReceivedTitle(WebView webView, String s) {
            super.onReceivedTitle(webView, s);
            // The page's title becomes both the window title and the header text.
            setTitle(s);
            pageTitle.setText(s);
        }

        @Override
        public boolean onJsAlert(WebView webView, String s, String msg, JsResult jsResult) {
            Logger.getInstance().log("jsonMsg = " + msg);
            // Cancelling and returning true means no dialog is shown; the alert text is only
            // logged.
            jsResult.cancel();
            return true;
        }
    }

    private class PageClient extends WebViewClient{
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String s) {
            Logger.getInstance().log("loadUrl = " + s);
            // This app-specific link opens the login flow instead of loading.
            if (s.contains("ckb://login")) {
                goToLogin();
                return true;
            }
            // Any non-http(s) scheme goes to WeChatShare.openUrl and is never loaded in the
            // WebView.
            if (!s.startsWith("http://") && !s.startsWith("https://")) {
                WeChatShare.openUrl(WebViewActivity.this, s);
                return true;
            } else {
                final WebView.HitTestResult hitTestResult = webView.getHitTestResult();
                // Without a hit-test result the link is loaded here directly; other http(s) links
                // fall through to the default handling.
                if(!TextUtils.isEmpty(s) && hitTestResult == null){
                    webView.loadUrl(s);
                    return true;
                }
            }
            return super.shouldOverrideUrlLoading(webView, s);
        }

        @Override
        public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
            super.onPageStarted(webView, s, bitmap);

        }

        @Override
        public void onPageFinished(WebView webView, String s) {
            super.onPageFinished(WebViewActivity.this.webView, s);
            // Turns images back on after the first page finishes, undoing the setting made in
            // setupWebView.
            if(!WebViewActivity.this.webView.getSettings().getLoadsImagesAutomatically()){
                webSettings.setLoadsImagesAutomatically(true);
            }
            // Stops the spinner started by pull to refresh, whichever way the load was triggered.
            refreshLayout.setRefreshing(false);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
            super.onReceivedSslError(webView, sslErrorHandler, sslError);
        }

        @Override
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            super.onReceivedError(webView, errorCode, description, failingUrl);

        }
    }

    /**
     * Exposed to pages as "js2Native"; its single method takes one JSON string and dispatches on
     * its "type" field.
     */
    private class JsBridge{
        private Context context;
        public JsBridge(Context context){
            this.context = context;
        }

        @JavascriptInterface
        public void jsCallNative(String jsonMsg){
            Logger.getInstance().log("from h5 msg = " + jsonMsg);
            try {
                // For example {"type":"weChatPay","id":42} calls requestPay(42); unknown types do
                // nothing, and bad JSON or a missing field is caught below and only printed.
                JSONObject object = new JSONObject(jsonMsg);
                if(object.has("type")){
                    String type = object.getString("type");
                    switch (type){
                        case "weChatPay":
                            requestPay(object.getLong("id"));
                            break;
                        case "miniShare":
                            JSONObject itemObj = object.getJSONObject("itemInfo");
                            final HomeBean.ItemList item = new HomeBean().new ItemList();
                            item.id = itemObj.getLong("id");
                            item.title = itemObj.getString("title");
                            JSONArray imgArr = itemObj.getJSONArray("imgList");
                            // Only the first image is used; an empty imgList throws and the share
                            // is skipped.
                            item.firstImg = imgArr.getString(0);
                            // Bridge calls come on a background thread; the WebView is drawn on the UI thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Captures the page at a height of 375 dp, converted to
                                    // pixels, as the share picture.
                                    WeChatShare.shareMiniProgram(WebViewActivity.this, item, ViewCapture.captureViewWithHeight(webView, DensityUtil.dpToPx(375f)));
                                }
                            });
                            break;
                        case "commitOrder":
                            JSONObject itemJson = object.getJSONObject("item");
                            OrderCreateBean bean = new OrderCreateBean();
                            bean.itemId = itemJson.getLong("itemId");
                            bean.itemSkuId = itemJson.getLong("itemSkuId");
                            bean.num = itemJson.getInt("num");
                            Intent intent =new Intent(WebViewActivity.this,OrderCommitActivity.class);
                            // The bean goes to OrderCommitActivity as an intent extra under
                            // "h5Bean".
                            intent.putExtra("h5Bean", bean);
                            startActivity(intent);
                            break;
                        default:
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
