/*
 * Receives WeChat SDK callbacks through the app-wide API object and relays each response to
 * EventBus subscribers. Incoming intents are handled both on creation and when the activity is
 * reused, and the activity finishes after one response is logged and posted.
 */
package com.ixbetec.creatorpkg.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.ixbetec.creatorpkg.app.App;
import com.ixbetec.creatorpkg.util.Logger;

import org.greenrobot.eventbus.EventBus;

public class WXEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().getWxApi().handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see this one rather than the
        // launching intent.
        setIntent(intent);
        App.getInstance().getWxApi().handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {}

    @Override
    public void onResp(BaseResp baseResp) {
       Logger.getInstance().log("baseResp = " + baseResp.getType());
       Logger.getInstance().log("baseResp = " + baseResp.errCode);
       // Posted as a BaseResp, so subscribers for that type or its subclasses receive it.
       EventBus.getDefault().post(baseResp);
       this.closeActivity();
    }

    public void closeActivity() {
        finish();
    }
}
