/*
 * Shows the withdrawal screen: it loads the user's account on every resume, displays the balance
 * and bound payout account, and lets the user submit an amount. loadAccount stores the bean in
 * userAccount and fills the account views, and onClick reads those views to decide whether
 * submitWithdraw may run. A successful withdrawal calls loadAccount again to refresh the balance.
 * Tapping the account row opens WithdrawSetActivity, and because onResume reloads, returning from
 * it shows the newly saved account.
 */
package com.ixbetec.creatorpkg.ui.withdraw;

import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixbetec.creatorpkg.R;
import com.ixbetec.creatorpkg.util.StringUtils;
import com.ixbetec.creatorpkg.util.ToastUtils;
import com.ixbetec.creatorpkg.util.WeChatShare;
import com.ixbetec.creatorpkg.base.BaseActivity;
import com.ixbetec.creatorpkg.component.CacheManager;
import com.ixbetec.creatorpkg.model.bean.UserAccountBean;
import com.ixbetec.creatorpkg.model.http.ApiFactory;
import com.ixbetec.creatorpkg.model.http.HttpCallback;
import com.ixbetec.creatorpkg.model.http.HttpResponse;
import com.ixbetec.creatorpkg.model.http.RequestHelper;
import com.ixbetec.creatorpkg.widget.LoadingDialog;

import retrofit2.Call;

public class ApplyWithdrawActivity extends BaseActivity implements View.OnClickListener {
    ImageView ivBack;
    TextView tvTitle;
    ImageView ivZfbLogo;
    TextView tvTips;
    TextView tvWithdrawName;
    TextView tvWithdrawNo;
    TextView tvFillWithdrawAccount;
    RelativeLayout rlSetWithdrawAccount;
    TextView tvApplyMoney;
    TextView tvBalance;
    TextView tvApplyWithdrawTips;
    EditText etApplyMoney;
    Button btnApplyWithdraw;
    /**
     * Null until the first getMyAccount response arrives; onClick uses it to decide whether
     * WithdrawSetActivity receives the existing account for prefilling.
     */
    private UserAccountBean userAccount;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_apply_withdraw;
    }


    @Override
    protected void initViews() {
        ivBack = findView(R.id.iv_back);
        tvTitle = findView(R.id.tv_title);
        ivZfbLogo = findView(R.id.iv_zfb_logo);
        tvTips = findView(R.id.tv_tips);
        tvWithdrawName = findView(R.id.tv_withdraw_name);
        tvWithdrawNo = findView(R.id.tv_withdraw_no);
        tvApplyWithdrawTips = findView(R.id.tv_apply_withdraw_tips);
        tvFillWithdrawAccount = findView(R.id.tv_fill_withdraw_account);
        rlSetWithdrawAccount = findView(R.id.rl_set_withdraw_account);
        tvApplyMoney = findView(R.id.tv_apply_money);
        etApplyMoney = findView(R.id.et_apply_money);
        tvBalance = findView(R.id.tv_yue);
        btnApplyWithdraw = findView(R.id.btn_apply_withdraw);
        tvTitle.setText("申请提现");
        tvTips.setText("提现记录");
        ivBack.setOnClickListener(this);
        tvTips.setOnClickListener(this);


        rlSetWithdrawAccount.setOnClickListener(this);
        btnApplyWithdraw.setOnClickListener(this);

        setupInputAndTips();
        LoadingDialog.show(this, true);
    }

    private void setupInputAndTips() {
        etApplyMoney.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // tvApplyMoney acts as a placeholder that is visible only while the amount field is
            // empty, e.g. typing "1" hides it and deleting back to "" shows it again.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s)) {
                    tvApplyMoney.setVisibility(View.VISIBLE);
                } else {
                    tvApplyMoney.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        String tips = "1.提现免手续费，金额大于等于100元时，才能提现。\n" +
                "2.提现到账时间为1-2个工作日，节假日顺延，请耐心等待。\n" +
                "3.如需更改提现银行卡号，请联系客服。\n" +
                "4.更多提现场景问题，请查阅 《提现帮助》。";
        SpannableStringBuilder ssb = new SpannableStringBuilder(tips);
        // The bracketed title at the end is a clickable, highlighted link to customer service
        ssb.setSpan(new ContactServiceSpan(), tips.indexOf("《"), tips.indexOf("》") + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Both spans run from the opening 《 through the closing 》; the +1 is needed because a span
        // end is exclusive, so without it the closing bracket would stay uncolored and
        // unclickable.
        ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.button_blue)), tips.indexOf("《"), tips.indexOf("》") + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvApplyWithdrawTips.setText(ssb);
        // Without LinkMovementMethod the TextView would not route taps to ContactServiceSpan; the
        // transparent highlight color keeps the tapped range from being shaded.
        tvApplyWithdrawTips.setMovementMethod(LinkMovementMethod.getInstance());
        tvApplyWithdrawTips.setHighlightColor(Color.TRANSPARENT);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                closeWithAnimation();
                break;
            case R.id.tv_tips:
                WeChatShare.openUrl(this, CacheManager.getInstance(this).getString("withdraw_url"));
                break;
            case R.id.rl_set_withdraw_account:
                // The current account is passed only when a name is bound, so WithdrawSetActivity
                // can prefill the name; otherwise it opens with no extra.
                if (userAccount != null && !StringUtils.isBlank(userAccount.name)) {
                    Intent intent = new Intent(this, WithdrawSetActivity.class);
                    intent.putExtra("userAccountBean", userAccount);
                    startActivity(intent);
                } else {
                    startActivity(new Intent(this, WithdrawSetActivity.class));
                }
                break;
            case R.id.btn_apply_withdraw:
                // Both checks must pass before any request is sent: the account number text is set
                // by loadAccount only when the account has a name, and the amount field must not
                // be blank.
                if (StringUtils.isBlank(tvWithdrawNo.getText().toString())) {
                    ToastUtils.showToast("请先设置提现账号", false);
                    return;
                }
                if (StringUtils.isBlank(etApplyMoney.getText().toString())) {
                    ToastUtils.showToast("请输入提现金额", false);
                    return;
                }
                submitWithdraw();
                break;
        }
    }

    /**
     * Switches the payout area between two states: with a nonblank name it shows the name and
     * account number, otherwise it hides them and shows the prompt to fill in an account. It runs
     * from onResume and again after a successful withdrawal.
     */
    public void loadAccount() {
        Call call = ApiFactory.getHttpAPI().getMyAccount();
        RequestHelper.getInstance().enqueue(this, call, new HttpCallback<UserAccountBean>() {
            @Override
            public void onSuccess(UserAccountBean data) {
                userAccount = data;
                tvBalance.setText("余额" + StringUtils.formatPrice(data.fundSum) + "元");
                if (StringUtils.isBlank(data.name)) {
                    tvWithdrawName.setVisibility(View.GONE);
                    tvWithdrawNo.setVisibility(View.GONE);
                    tvFillWithdrawAccount.setVisibility(View.VISIBLE);
                } else {
                    tvFillWithdrawAccount.setVisibility(View.GONE);
                    tvWithdrawName.setVisibility(View.VISIBLE);
                    tvWithdrawNo.setVisibility(View.VISIBLE);
                    tvWithdrawNo.setText(data.account);
                    tvWithdrawName.setText(data.name);
                }


            }

            @Override
            public void onFailure(String s) {

            }
        });
    }


    private void submitWithdraw() {
        LoadingDialog.show(this, true);
        // The entered text goes through StringUtils.toCents before sending, so the request carries
        // that converted value rather than the raw input.
        Call<HttpResponse> call = ApiFactory.getHttpAPI().withdrawFund(StringUtils.toCents(etApplyMoney.getText().toString()));
        RequestHelper.getInstance().enqueueNoData(this, call, new HttpCallback() {
            @Override
            public void onSuccess(Object data) {
                ToastUtils.showToast("提现成功", false);
                // Reloading after success makes the balance reflect the withdrawal without leaving
                // the screen.
                loadAccount();
            }

            @Override
            public void onFailure(String message) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadAccount();
    }

    /**
     * Click target for the bracketed help title in the tips text; a tap hands the contact_cs
     * string resource to WeChatShare.openSchemeUrl with two empty extra arguments.
     */
    private class ContactServiceSpan extends ClickableSpan {
        @Override
        public void onClick(View widget) {
            WeChatShare.openSchemeUrl(ApplyWithdrawActivity.this, getString(R.string.contact_cs), "", "");
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // super applies the standard link styling first, then the underline is switched off so
            // only the blue color marks the link.
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }
    }
}
