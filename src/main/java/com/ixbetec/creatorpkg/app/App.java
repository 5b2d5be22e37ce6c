/*
 * Application subclass that publishes itself through a static instance in onCreate, then turns off
 * Logger output and starts the QbSdk X5 kernel and TCAgent statistics with uncaught-exception
 * reporting. Other code reaches shared objects through App.getInstance(): an IWXAPI registered on
 * first request, the icon Typeface from assets, the clipboard service and the CacheManager. The
 * first three are created on their first request and reused after that, while getComponentManager
 * asks CacheManager on every call.
 */
package com.ixbetec.creatorpkg.app;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Typeface;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.smtt.sdk.QbSdk;
import com.tendcloud.tenddata.TCAgent;
import com.ixbetec.creatorpkg.util.Logger;
import com.ixbetec.creatorpkg.component.CacheManager;

public class App extends Application {

    /**
     * AppConfig reads this when that class is first initialized to choose wxAppId. Because wxAppId
     * is static final, changing this flag later does not change it.
     */
    public boolean isDebug = true;

    private static App instance;
    private ClipboardManager clipboardManager;
    private Typeface iconTypeface;

    public static synchronized App getInstance(){
        return instance;
    }

    @Override
    public void onCreate(){
        super.onCreate();
        // Set before initModules, so anything reached during initialization, including AppConfig's
        // static fields, can call getInstance(). Before this line, getInstance() returns null.
        instance = this;
        initModules();
    }

    private void initModules(){
        //关闭本地log
        Logger.setEnabled(false);
        //初始化X5内核
        initX5Environment();
        //统计并捕获全局异常
        initTalkingData();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    /**
     * Static, so it is created once per process on the first getWxApi call, and registerApp runs
     * only on that first call.
     */
    private static IWXAPI wxApi;

    public IWXAPI getWxApi(){
        if(wxApi==null){
            wxApi = WXAPIFactory.createWXAPI(this,AppConfig.wxAppId,true);
            wxApi.registerApp(AppConfig.wxAppId);
        }
        return wxApi;
    }

    /**
     * 返回应用中自定义字体
     * @return
     */
    public Typeface getIconTypeface(){
        if(iconTypeface==null){
            iconTypeface = Typeface.createFromAsset(getAssets(),"iconFont.ttf");
        }
        return iconTypeface;
    }

    public ClipboardManager getClipboardManager(){
        if(clipboardManager ==null){
            clipboardManager = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
        }
        return clipboardManager;
    }


    /**
     * 组件池
     * @return
     */
    public CacheManager getComponentManager(){
        return CacheManager.getInstance(this);
    }

    /**
     * 初始化X5内核
     */
    private void initX5Environment(){
        // preInit runs only when the X5 core is not initialized yet. initX5Environment below runs
        // on every start, with callbacks that do nothing.
        if (!QbSdk.isTbsCoreInited()) {
            QbSdk.preInit(getApplicationContext(),null);
        }
        QbSdk.canLoadX5(getApplicationContext());
        QbSdk.canLoadX5FirstTimeThirdApp(getApplicationContext());
        QbSdk.initX5Environment(getApplicationContext(), new QbSdk.PreInitCallback() {
            @Override
            public void onCoreInitFinished() {

            }

            @Override
            public void onViewInitFinished(boolean b) {

            }
        });
    }

    /**
     * 初始化TalkingData统计
     */
    private void initTalkingData(){
        // Switched off before init, so the flag is already in place when TCAgent starts.
        TCAgent.LOG_ON=false;
        TCAgent.init(this);
        //捕获全局异常
        TCAgent.setReportUncaughtExceptions(true);
    }

}
