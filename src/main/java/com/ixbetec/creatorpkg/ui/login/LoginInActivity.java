/*
 * Login screen that supports phone number with SMS code or WeChat authorization, both ending in
 * the same login request. loginType records which path is active: 1 for phone, set by the login
 * button, and 2 for WeChat, set before handing off to the WeChat client. The WeChat result comes
 * back as an EventBus event that stores the auth code and calls login(). A successful login stores
 * the token and user id. Users missing phone, invite or area-code details go to registration; the
 * rest open the main screen and refresh the app config flag.
 */
package com.ixbetec.creatorpkg.ui.login;

import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.ixbetec.creatorpkg.R;
import com.ixbetec.creatorpkg.util.StringUtils;
import com.ixbetec.creatorpkg.util.ToastUtils;
import com.ixbetec.creatorpkg.util.WeChatShare;
import com.ixbetec.creatorpkg.base.BaseActivity;
import com.ixbetec.creatorpkg.component.CacheManager;
import com.ixbetec.creatorpkg.model.bean.AppInitBean;
import com.ixbetec.creatorpkg.model.bean.LoginBean;
import com.ixbetec.creatorpkg.model.http.ApiFactory;
import com.ixbetec.creatorpkg.model.http.HttpCallback;
import com.ixbetec.creatorpkg.model.http.HttpResponse;
import com.ixbetec.creatorpkg.model.http.RequestHelper;
import com.ixbetec.creatorpkg.widget.LoadingDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;

/**
 * 登录
 */

public class LoginInActivity extends BaseActivity implements View.OnClickListener {

    ImageView backButton;
    TextView titleText;
    TextView getCodeText;
    TextView registerText;
    EditText phoneEdit;
    EditText codeEdit;
    Button loginButton;
    LinearLayout wxLoginLayout;

    /**
     * Auth code from the WeChat response, read by login() only when loginType is 2.
     */
    String wxCode;
    //普通登录1 微信登录2
    int loginType = 1;
    /**
     * Sixty-second resend cooldown that shows remaining seconds each tick, for example 45000 ms
     * left shows "45 s", then re-enables the send button with its original label. The isFinishing
     * checks keep ticks from touching a screen that is closing.
     */
    CountDownTimer countDownTimer = new CountDownTimer(1000 * 60, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {

            if (!isFinishing()) {
                getCodeText.setText(millisUntilFinished / 1000 + " s");
            }
        }

        @Override
        public void onFinish() {
            if (!isFinishing()) {
                getCodeText.setEnabled(true);
                getCodeText.setText("发送验证码");
            }

        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login_in;
    }

    @Override
    protected void initViews() {
        bindViews();
    }

    private void bindViews() {
        backButton = findView(R.id.iv_back);
        titleText = findView(R.id.tv_title);
        getCodeText = findView(R.id.tv_get_yzm);
        registerText = findView(R.id.tv_2_register);
        phoneEdit = findView(R.id.et_phone);
        codeEdit = findView(R.id.et_yzm);
        loginButton = findView(R.id.btn_login);
        wxLoginLayout = findView(R.id.ll_wx_login);
        setListeners();
    }

    private void setListeners() {
        backButton.setOnClickListener(this);
        registerText.setOnClickListener(this);
        getCodeText.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        wxLoginLayout.setOnClickListener(this);
        titleText.setText("登录");
        // Registration here pairs with the unregister in onDestroy; without it the WeChat auth
        // result would never reach onMessageEvent.
        EventBus.getDefault().register(this);

        // Entering the screen clears any stored token, so a token exists again only after a login
        // succeeds.
        CacheManager.getInstance(this).put("user_token", "");
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_back: {
                closeWithAnimation();
                break;
            }
            case R.id.tv_get_yzm: {

                sendSmsCode();
                break;
            }
            case R.id.btn_login: {
                loginType = 1;
                // Phone login requires a non-blank number that passes the phone format check, then
                // a non-blank code; either failure shows a toast and sends no request.
                if (StringUtils.isBlank(phoneEdit.getText().toString())
                        || !StringUtils.isPhoneNumber(phoneEdit.getText().toString())) {
                    ToastUtils.showToast("请输入正确的手机号", false);
                    return;
                }

                if (StringUtils.isBlank(codeEdit.getText().toString())) {
                    ToastUtils.showToast("请输入验证码", false);
                    return;
                }
                login();

                break;
            }
            case R.id.ll_wx_login: {
                if (!WeChatShare.isWeChatInstalled()) {
                    ToastUtils.showToast("请安装微信", false);
                    return;
                }
                // The type is set before the handoff so that login(), called later from the auth
                // result event, builds the code-based request.
                loginType = 2;
                WeChatShare.loginWeChat();

                break;
            }
            case R.id.tv_2_register: {
                navigateTo(RegisterActivity.class);
                break;
            }
            default:
                break;
        }
    }

    //发短信
    public void sendSmsCode() {
        // Only a blank number is rejected here; the format check runs only when logging in.
        if (StringUtils.isBlank(phoneEdit.getText().toString())) {
            ToastUtils.showToast("请输入手机号", false);
            return;
        }

        LoadingDialog.show(this, true);
        // 1登录
        Call<HttpResponse> sendSmsCall = ApiFactory.getHttpAPI().sendSmsCode(phoneEdit.getText()
                .toString(), 1);
        RequestHelper.getInstance().enqueueNoData(this, sendSmsCall, new HttpCallback() {
            @Override
            public void onSuccess(Object data) {
                // The button is disabled only after the server accepts the request, and stays
                // disabled until the countdown finishes.
                getCodeText.setEnabled(false);
                if (countDownTimer != null) {
                    ToastUtils.showToast("验证码已发送", false);
                    countDownTimer.start();
                }
            }

            @Override
            public void onFailure(String message) {

            }
        });
    }

    //登录
    public void login() {

        LoadingDialog.show(this, true);
        Call loginCall;
        // Picks the request by loginType: phone and SMS code for 1, otherwise the stored WeChat
        // code.
        if (loginType == 1) {
            loginCall = ApiFactory.getHttpAPI().loginByPhone(1, phoneEdit.getText().toString(), codeEdit.getText().toString());
        } else {
            loginCall = ApiFactory.getHttpAPI().loginByCode(2, wxCode);
        }
        RequestHelper.getInstance().enqueue(this, loginCall, new HttpCallback<LoginBean>() {
            @Override
            public void onSuccess(LoginBean data) {

                // Token and user id are stored only when present, so missing fields leave the
                // values cleared on entry.
                if (!StringUtils.isBlank(data.token)) {
                    CacheManager.getInstance(LoginInActivity.this).put("user_token", data.token);
                }
                if (data.userId != null) {
                    CacheManager.getInstance(LoginInActivity.this).put("user_id", String.valueOf(data.userId));
                }
                // Any one missing detail (phone, invite or area code) sends the user to
                // registration with the login result cached under "loginBean" with a lifetime
                // argument of 60 * 60, presumably for RegisterActivity to read back.
                if (!data.isPhone || !data.isInvite || !data.isAreaCode) {
                    CacheManager.getInstance(LoginInActivity.this).put("loginBean",
                            data, 60 * 60);
                    navigateTo(RegisterActivity.class);
                    finish();
                } else {

                    // 跳转到主界面
                    WeChatShare.openSchemeUrl(LoginInActivity.this,
                            getString(R.string.main),
                            "tabId",
                            "1");
                    // Refreshes the "check" flag after login, using the same rules as the splash
                    // screen.
                    requestAppInit();

                }
            }

            @Override
            public void onFailure(String message) {

            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Receives WeChat responses on the main thread. Only auth responses are handled: denial and
     * cancellation show a toast, and success stores the code and starts the login request. Other
     * error codes are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BaseResp event) {
        if (event.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            switch (event.errCode) {
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    //发送被拒绝
                    ToastUtils.showToast("已拒绝", false);
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    //发送取消
                    ToastUtils.showToast("已取消登录", false);
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    //发送成功
                    SendAuth.Resp resp = (SendAuth.Resp) event;
                    wxCode = resp.code;
                    login();
                    break;
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the cooldown stops ticks and the finish callback from running after the
        // screen is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        EventBus.getDefault().unregister(this);
    }


    private void requestAppInit() {
        Call appInitBeanCall = ApiFactory.getHttpAPI().getAppConfig();
        RequestHelper.getInstance().enqueue(this, appInitBeanCall, new HttpCallback<AppInitBean>() {
            @Override
            public void onSuccess(AppInitBean data) {
                CacheManager.getInstance(LoginInActivity.this).put("check", data.check == null ? "false" : String.valueOf(data.check));
            }

            @Override
            public void onFailure(String message) {
                if (StringUtils.isBlank(CacheManager.getInstance(LoginInActivity.this).getString("check"))) {
                    CacheManager.getInstance(LoginInActivity.this).put("check", "false");
                }
            }
        });
    }
}
