/*
 * Collects registration details (phone, SMS code, invite code and a two-level city choice) and
 * submits them, hiding the rows that the cached login bean marks as not needed. initViews binds
 * the views, binding then sets the listeners, and setting the listeners applies the cached options
 * and builds the city picker, so loginBean is loaded before any click can read it. Sending a code
 * starts a 60-second countdown that keeps the send button disabled until it ends. A successful
 * register stores the returned token and opens the main screen after a short delay. onDestroy
 * cancels the timer.
 */
package com.ixbetec.creatorpkg.ui.login;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixbetec.creatorpkg.R;
import com.ixbetec.creatorpkg.util.StringUtils;
import com.ixbetec.creatorpkg.util.ToastUtils;
import com.ixbetec.creatorpkg.util.WeChatShare;
import com.ixbetec.creatorpkg.base.BaseActivity;
import com.ixbetec.creatorpkg.component.CacheManager;
import com.ixbetec.creatorpkg.model.bean.AddressBean;
import com.ixbetec.creatorpkg.model.bean.LoginBean;
import com.ixbetec.creatorpkg.model.bean.RegisterBean;
import com.ixbetec.creatorpkg.model.http.ApiFactory;
import com.ixbetec.creatorpkg.model.http.HttpCallback;
import com.ixbetec.creatorpkg.model.http.HttpResponse;
import com.ixbetec.creatorpkg.model.http.RequestHelper;
import com.ixbetec.creatorpkg.widget.LoadingDialog;
import com.ixbetec.creatorpkg.widget.area.AddressPickerDialog;

import retrofit2.Call;

/**
 * 注册页面
 */

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    // 返回
    ImageView ivBack;

    // 标题
    TextView tvTitle;

    // 手机号输入框
    EditText etPhone;

    // 发送验证码
    TextView tvGetCode;

    // et验证码
    EditText etSmsCode;

    // 所在城市
    TextView tvCity;

    // 邀请码输入框
    EditText etInviteCode;

    // 注册按钮
    Button btnRegister;

    // 用户协议
    LinearLayout llUserAgreement;

    // 选城市pick
    AddressPickerDialog addressPicker;

    // 区域ID
    long areaCodeId;

    // 登录返回bean
    LoginBean loginBean;

    // ll手机号
    LinearLayout llPhone;

    // ll验证码
    LinearLayout llSmsCode;

    // ll邀请码
    LinearLayout llInviteCode;

    // ll城市
    LinearLayout llCity;

    // Phone线
    View linePhone;

    // Sms线
    View lineSmsCode;

    // Invite线
    View lineInviteCode;

    // City线
    View lineCity;

    // 计时器
    CountDownTimer countDownTimer = new CountDownTimer(60 * 1000, 1000) {
        // Runs about once a second for 60 s, and integer division turns the time left into whole
        // seconds: 59,500 ms left shows "59 s". The isFinishing check skips touching views once
        // the activity is closing.
        @Override
        public void onTick(long millisUntilFinished) {
            if (isFinishing()) {
                return;
            }
            tvGetCode.setText((millisUntilFinished / 1000) + " s");
        }

        @Override
        public void onFinish() {
            if (isFinishing()) {
                return;
            }
            // Turning the view back on is the only way the user can ask for another code, because
            // sendSmsCode's success callback disabled it.
            tvGetCode.setEnabled(true);
            tvGetCode.setText("发送验证码");
        }
    };

    /**
     * 控件创建
     */
    @Override
    protected void initViews() {
        bindViews();
    }

    /**
     * 绑定View
     */
    private void bindViews() {
        ivBack = findView(R.id.iv_back);
        tvTitle = findView(R.id.tv_title);
        tvGetCode = findView(R.id.tv_get_yzm);
        tvCity = findView(R.id.tv_city);
        etPhone = findView(R.id.et_phone);
        etSmsCode = findView(R.id.et_yzm);
        etInviteCode = findView(R.id.et_invite_code);
        btnRegister = findView(R.id.btn_register);
        llUserAgreement = findView(R.id.ll_user_agreement);
        llPhone = findView(R.id.ll_phone);
        llSmsCode = findView(R.id.ll_smsCode);
        llInviteCode = findView(R.id.ll_inviteCode);
        llCity = findView(R.id.ll_city);
        linePhone = findView(R.id.line_phone);
        lineSmsCode = findView(R.id.line_smsCode);
        lineInviteCode = findView(R.id.line_inviteCode);
        lineCity = findView(R.id.line_city);
        // Listeners are set only after every findView above, because setListeners goes on to
        // applyLoginOptions, which hides the bound row and line views.
        setListeners();
    }

    /**
     * 设置监听
     */
    private void setListeners() {
        ivBack.setOnClickListener(this);
        tvCity.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
        tvGetCode.setOnClickListener(this);
        llUserAgreement.setOnClickListener(this);
        tvTitle.setText("注册");
        applyLoginOptions();
        // The picker is built after applyLoginOptions, and onClick uses it only once this has run.
        addressPicker = new AddressPickerDialog(this);
        addressPicker.setOnAddressSelectedListener(new AddressPickerDialog.OnAddressSelectedListener() {
            @Override
            public void onAddressSelected(AddressBean.AddrItemBean... infos) {
                // Any selection of other than two items is ignored and leaves the earlier text and
                // areaCodeId unchanged; for a two-item pick the text joins both names with a space
                // and areaCodeId takes the second item's id.
                if (infos.length == 2) {
                    tvCity.setText(infos[0].name + " " + infos[1].name);
                    areaCodeId = infos[1].id;
                }
            }
        });
    }

    /**
     * 根据缓存的登录配置，隐藏不需要填写的项
     */
    private void applyLoginOptions() {
        // Each of the three flags hides one group of rows and its divider line. onClick reads the
        // same flags to skip the checks for hidden rows, so changing one place means changing the
        // other.
        loginBean = (LoginBean) CacheManager.getInstance(this).getAsObject("loginBean");
        if (loginBean == null) {
            // Nothing is cached when a new user comes from the login screen's link: every row
            // shows and userId 0 is sent.
            loginBean = new LoginBean();
            // sendSmsCode and register both read userId from this bean, so building a fresh one
            // keeps those calls from reading a null bean.
            loginBean.userId = 0L;
            return;
        }

        if (loginBean.isPhone) {
            llPhone.setVisibility(View.GONE);
            llSmsCode.setVisibility(View.GONE);
            linePhone.setVisibility(View.GONE);
            lineSmsCode.setVisibility(View.GONE);
        }
        if (loginBean.isInvite) {
            llInviteCode.setVisibility(View.GONE);
            lineInviteCode.setVisibility(View.GONE);
        }
        if (loginBean.isAreaCode) {
            lineCity.setVisibility(View.GONE);
            llCity.setVisibility(View.GONE);
        }
    }

    /**
     * OnClick
     *
     * @param view 点击视图
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back://关闭
                closeWithAnimation();
                break;
            case R.id.tv_get_yzm://验证码
                sendSmsCode();
                break;
            case R.id.tv_city://城市
                // The isShowing check stops a second tap from opening the dialog again. Level 2
                // matches the two-item check in the selection listener.
                if (!addressPicker.isShowing()) {
                    addressPicker.setMaxLevel(2);
                    addressPicker.show();
                }
                break;
            case R.id.ll_user_agreement://用户协议
                WeChatShare.openSchemeUrl(this, getString(R.string.h5), "loadUrl", StringUtils.urlEncode("http://app.example/h5/index.html#/server"));
                break;
            case R.id.btn_register://注册
                // Each check is skipped when applyLoginOptions hid the matching row. For example,
                // with isPhone set, an empty phone and an empty code still pass. areaCodeId stays
                // 0 until a city is picked, so a value of 0 or below means no choice was made.
                if (StringUtils.isBlank(etPhone.getText().toString()) && !loginBean.isPhone) {
                    ToastUtils.showToast("请输入手机号", false);
                    return;
                }
                if (StringUtils.isBlank(etSmsCode.getText().toString()) && !loginBean.isPhone) {
                    ToastUtils.showToast("请输入验证码", false);
                    return;
                }
                if (StringUtils.isBlank(etInviteCode.getText().toString()) && !loginBean.isInvite) {
                    ToastUtils.showToast("请输入邀请码", false);
                    return;
                }
                if (areaCodeId <= 0 && !loginBean.isAreaCode) {
                    ToastUtils.showToast("请选择城市信息", false);
                    return;
                }
                register();
            default:
                break;
        }
    }

    /**
     * 发送验证码
     */
    public void sendSmsCode() {
        // Only the phone field is checked here. The send button is disabled only after the server
        // accepts the request, so a failed send leaves it usable, and onFailure does nothing.
        if (StringUtils.isBlank(etPhone.getText().toString())) {
            ToastUtils.showToast("请输入手机号", false);
            return;
        }
        LoadingDialog.show(this, true);
        Call<HttpResponse> httpPost = ApiFactory.getHttpAPI().sendSmsCodeForUser(etPhone.getText().toString(), 2, loginBean.userId);//type 2注册
        RequestHelper.getInstance().enqueueNoData(this, httpPost, new HttpCallback() {
            @Override
            public void onSuccess(Object data) {//成功
                tvGetCode.setEnabled(false);
                if (countDownTimer != null) {
                    ToastUtils.showToast("验证码已发送", false);
                    countDownTimer.start();
                }
            }

            @Override
            public void onFailure(String message) {//失败
            }
        });
    }

    /**
     * 注册
     */
    public void register() {
        // Fields in hidden rows are still read and sent, as empty text or as an areaCodeId of 0.
        LoadingDialog.show(this, true);
        Call httpPost = ApiFactory.getHttpAPI().register(2, etPhone.getText().toString(), etSmsCode.getText().toString(), etInviteCode.getText().toString(), areaCodeId, loginBean.userId);//type 2注册
        RequestHelper.getInstance().enqueue(this, httpPost, new HttpCallback<RegisterBean>() {
            @Override
            public void onSuccess(RegisterBean registerBean) {//成功
                // The token is cached under "user_token" before navigation. The 300 ms post on
                // ivBack delays opening the main scheme with tabId "1".
                CacheManager.getInstance(RegisterActivity.this).put("user_token", registerBean.token);
                ivBack.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        WeChatShare.openSchemeUrl(RegisterActivity.this, getString(R.string.main), "tabId", "1");
                    }
                },300);
            }

            @Override
            public void onFailure(String message) {//失败
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here stops ticks that would otherwise keep firing after destruction, since
        // the timer is a field created with the activity.
        countDownTimer.cancel();
    }

    /**
     * 获取布局
     *
     * @return 布局ID
     */
    @Override
    protected int getLayoutId() {
        return R.layout.activity_register;
    }
}
