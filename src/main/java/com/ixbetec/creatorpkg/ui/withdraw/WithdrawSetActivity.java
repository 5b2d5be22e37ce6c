/*
 * Collects a real name, an ID card number and a payout account, checks them locally and sends them
 * through addUserAccount. When opened with a userAccountBean extra, it prefills only the name from
 * it. setupTips colors keywords in the tips resource, and onClick runs each input check in order,
 * stopping at the first failure before saveAccount is reached.
 */
package com.ixbetec.creatorpkg.ui.withdraw;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixbetec.creatorpkg.R;
import com.ixbetec.creatorpkg.util.StringUtils;
import com.ixbetec.creatorpkg.util.ToastUtils;
import com.ixbetec.creatorpkg.base.BaseActivity;
import com.ixbetec.creatorpkg.model.bean.UserAccountBean;
import com.ixbetec.creatorpkg.model.http.ApiFactory;
import com.ixbetec.creatorpkg.model.http.HttpCallback;
import com.ixbetec.creatorpkg.model.http.HttpResponse;
import com.ixbetec.creatorpkg.model.http.RequestHelper;
import com.ixbetec.creatorpkg.widget.LoadingDialog;

import retrofit2.Call;

public class WithdrawSetActivity extends BaseActivity implements View.OnClickListener {

    ImageView ivBack;
    TextView tvTitle;
    EditText etBindName;
    EditText etIdcardNo;
    EditText etZfbAccount;
    EditText etZfbAccountConfirm;
    TextView tvZfbAccountSetTips;
    Button btnSaveZfbAccount;
    /**
     * Set only from the intent extra, and used only to prefill the name field.
     */
    private UserAccountBean userAccount;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_withdraw_set;
    }


    @Override
    protected void initViews() {
        ivBack = findView(R.id.iv_back);
        tvTitle = findView(R.id.tv_title);
        etBindName = findView(R.id.et_bind_name);
        etIdcardNo = findView(R.id.et_idcard_no);
        etZfbAccount = findView(R.id.et_zfb_account);
        etZfbAccountConfirm = findView(R.id.et_zfb_account_confirm);
        tvZfbAccountSetTips = findView(R.id.tv_zfb_account_set_tips);
        btnSaveZfbAccount = findView(R.id.btn_save_zfb_account);
        tvTitle.setText("提现账号设置");
        ivBack.setOnClickListener(this);
        btnSaveZfbAccount.setOnClickListener(this);
        // The extra is read with getSerializableExtra, so it must arrive as the same Serializable
        // bean that ApplyWithdrawActivity puts under userAccountBean.
        if (getIntent().hasExtra("userAccountBean")) {
            userAccount = (UserAccountBean) getIntent().getSerializableExtra("userAccountBean");
            etBindName.setText(userAccount.name);
        }
        setupTips();
    }

    private void setupTips() {
        String prompt = getString(R.string.withdraw_account_set_tips);
        SpannableStringBuilder ssb = new SpannableStringBuilder(prompt);
        // Each keyword must occur in the resource: indexOf returns -1 on a miss, and setSpan
        // rejects a negative start. The end offsets add the keyword's length, which is 4
        // characters for 手机号码 and 2 for 邮箱.
        ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.button_blue)), prompt.indexOf("手机号码"), prompt.indexOf("手机号码") + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.button_blue)), prompt.indexOf("邮箱"), prompt.indexOf("邮箱") + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // indexOf("邮箱") finds only the first occurrence, so a later one is located through the
        // preceding 为. If 为邮箱 starts at 30, the span covers 31 to 33, which is exactly the two
        // characters of 邮箱.
        ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.button_blue)), prompt.indexOf("为邮箱") + 1, prompt.indexOf("为邮箱") + 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvZfbAccountSetTips.setText(ssb);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                closeWithAnimation();
                break;
            case R.id.btn_save_zfb_account:
                if (StringUtils.isBlank(etBindName.getText().toString())) {
                    ToastUtils.showToast("请输入真实姓名", false);
                    return;
                }
                if (StringUtils.isBlank(etIdcardNo.getText().toString())) {
                    ToastUtils.showToast("请输入身份证号", false);
                    return;
                }
                if (StringUtils.isBlank(etZfbAccount.getText().toString())) {
                    ToastUtils.showToast("请输入支付宝账号", false);
                    return;
                }
                // The comparison is an exact String.equals, so a trailing space in only one of the
                // two fields fails the match.
                if (!etZfbAccount.getText().toString().equals(etZfbAccountConfirm.getText().toString())) {
                    ToastUtils.showToast("两次输入的账号不同", false);
                    return;
                }
                // The save request is sent only after every check has passed.
                saveAccount();
                break;
        }
    }

    public void saveAccount() {
        LoadingDialog.show(this, true);
        // The confirmation field is sent as the account; it equals etZfbAccount because onClick
        // checks that before calling saveAccount.
        Call<HttpResponse> call = ApiFactory.getHttpAPI()
                .addUserAccount(etBindName.getText().toString()
                        , etIdcardNo.getText().toString()
                        , etZfbAccountConfirm.getText().toString());
        RequestHelper.getInstance().enqueueNoData(this, call, new HttpCallback() {
            @Override
            public void onSuccess(Object data) {
                // Success only shows a toast and the screen stays open; ApplyWithdrawActivity
                // picks up the new account when its onResume reloads.
                ToastUtils.showToast("保存成功", false);
            }

            @Override
            public void onFailure(String message) {

            }
        });
    }
}
