/*
 * Shows the wallet screen with the user's score and income, fetched from getFundAccount each time
 * the activity resumes, so the values refresh after returning from ApplyWithdrawActivity. The
 * fetched bean is kept in userAccount, and both info links read their URLs from it, so they do
 * nothing until the first response has arrived.
 */
package com.ixbetec.creatorpkg.ui.withdraw;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixbetec.creatorpkg.R;
import com.ixbetec.creatorpkg.util.StringUtils;
import com.ixbetec.creatorpkg.util.WeChatShare;
import com.ixbetec.creatorpkg.base.BaseActivity;
import com.ixbetec.creatorpkg.model.bean.UserAccountBean;
import com.ixbetec.creatorpkg.model.http.ApiFactory;
import com.ixbetec.creatorpkg.model.http.HttpCallback;
import com.ixbetec.creatorpkg.model.http.RequestHelper;
import com.ixbetec.creatorpkg.widget.LoadingDialog;

import retrofit2.Call;

public class WalletActivity extends BaseActivity implements View.OnClickListener {
    ImageView ivBack;
    TextView tvTitle;
    TextView tvJfValue;
    TextView tvSrValue;
    TextView tvJfInfo;
    TextView tvSrInfo;
    Button btnApplyWithdraw;
    /**
     * Null until getWalletInfo succeeds; both info taps return early while it is null.
     */
    UserAccountBean userAccount;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_wallet;
    }


    @Override
    protected void initViews() {
        ivBack = findView(R.id.iv_back);
        tvTitle = findView(R.id.tv_title);
        tvJfValue = findView(R.id.tv_jf_value);
        tvSrValue = findView(R.id.tv_sr_value);
        tvJfInfo = findView(R.id.tv_jf_info);
        tvSrInfo = findView(R.id.tv_sr_info);
        btnApplyWithdraw = findView(R.id.btn_apply_withdraw);
        tvTitle.setText("钱包");
        ivBack.setOnClickListener(this);
        tvJfInfo.setOnClickListener(this);
        tvSrInfo.setOnClickListener(this);
        btnApplyWithdraw.setOnClickListener(this);
        // The loading dialog is shown once at startup; getWalletInfo does not show it itself, so
        // later refreshes from onResume run without it.
        showLoading();
    }

    private void showLoading() {
        LoadingDialog.show(this, true);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                closeWithAnimation();
                break;
            case R.id.tv_jf_info:
                if (userAccount == null) {
                    return;
                }
                WeChatShare.openUrl(this, userAccount.scoreUrl);
                break;
            case R.id.tv_sr_info:
                if (userAccount == null) {
                    return;
                }
                WeChatShare.openUrl(this, userAccount.fundSumUrl);
                break;
            case R.id.btn_apply_withdraw:
                // No account data is passed; ApplyWithdrawActivity loads its own through
                // getMyAccount.
                navigateTo(ApplyWithdrawActivity.class);
                break;
        }
    }

    public void getWalletInfo() {
        Call call = ApiFactory.getHttpAPI().getFundAccount();
        RequestHelper.getInstance().enqueue(this, call, new HttpCallback<UserAccountBean>() {
            @Override
            public void onSuccess(UserAccountBean data) {
                userAccount = data;
                // score is shown as returned, while fundSum goes through StringUtils.formatPrice;
                // each label sits on its own line above its value.
                tvJfValue.setText("创豆\n" + data.score);
                tvSrValue.setText("收入（元）\n" + StringUtils.formatPrice(data.fundSum));
            }

            @Override
            public void onFailure(String s) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        getWalletInfo();
    }
}
