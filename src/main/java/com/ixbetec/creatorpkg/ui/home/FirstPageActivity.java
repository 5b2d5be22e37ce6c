/*
 * Splash screen that shows for three seconds while app config is fetched in the background, then
 * routes to the guide on first run or to the main screen otherwise. The config result is stored as
 * a "check" string flag in CacheManager for other screens. It also clears any stored login type on
 * entry.
 */
package com.ixbetec.creatorpkg.ui.home;

import android.os.CountDownTimer;

import com.ixbetec.creatorpkg.R;
import com.ixbetec.creatorpkg.util.StringUtils;
import com.ixbetec.creatorpkg.base.SimpleActivity;
import com.ixbetec.creatorpkg.component.CacheManager;
import com.ixbetec.creatorpkg.model.bean.AppInitBean;
import com.ixbetec.creatorpkg.model.http.ApiFactory;
import com.ixbetec.creatorpkg.model.http.HttpCallback;
import com.ixbetec.creatorpkg.model.http.RequestHelper;
import com.ixbetec.creatorpkg.ui.MainActivity;

import retrofit2.Call;

/**
 * 闪屏界面
 */

public class FirstPageActivity extends SimpleActivity {


    @Override
    protected int getLayoutId() {
        return R.layout.activity_first_page;
    }

    /**
     * Fires onFinish once, after 3000 ms; the one-second ticks do nothing.
     */
    private CountDownTimer splashTimer = new CountDownTimer(3000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            //倒计时着之后
            // 判断是否引导页
            if (StringUtils.isBlank(CacheManager.getInstance(FirstPageActivity.this).getString("readGuide"))) {
                // 引导页
                navigateTo(GuideActivity.class);
            } else {
                // 跳转主页面
                navigateTo(MainActivity.class);
            }
            if (!isFinishing()) {
                FirstPageActivity.this.finish();
            }
        }
    };

    @Override
    protected void initViews() {
        // The timer starts after the config request is queued, so the request has up to three
        // seconds to finish before the screen moves on.
        CacheManager.getInstance(this).put("login_type", "");
        requestAppInit();
        if (splashTimer != null) {
            splashTimer.start();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops onFinish from navigating after the splash is gone; nulling the field
        // makes repeated calls skip it.
        super.onDestroy();
        if (splashTimer != null) {
            splashTimer.cancel();
            splashTimer = null;
        }
    }

    private void requestAppInit() {
        Call appInitBeanCall = ApiFactory.getHttpAPI().getAppConfig();
        RequestHelper.getInstance().enqueue(this, appInitBeanCall, new HttpCallback<AppInitBean>() {
            @Override
            public void onSuccess(AppInitBean data) {
                // A null check value is saved as "false", so "check" always holds "true" or
                // "false" after a success.
                CacheManager.getInstance(FirstPageActivity.this).put("check", data.check == null ? "false" : String.valueOf(data.check));
            }

            @Override
            public void onFailure(String message) {
                // On failure a previously stored flag is kept, and "false" is written only when
                // nothing is stored yet.
                if (StringUtils.isBlank(CacheManager.getInstance(FirstPageActivity.this).getString("check"))) {
                    CacheManager.getInstance(FirstPageActivity.this).put("check", "false");
                }
            }
        });
    }
}
