/*
 * Shows the signed-in user's profile figures and links. The my page data is fetched on resume
 * while the fragment is not hidden and again each time it is shown; the answer fills the texts, is
 * kept in userBean for later taps, and its fund detail url is cached. Taps either open another
 * activity through MainActivity or, once data has arrived, copy the invite code or open one of the
 * user's urls. The host must be a MainActivity, since several paths cast getActivity() to it.
 */
package com.ixbetec.creatorpkg.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixbetec.creatorpkg.R;
import com.ixbetec.creatorpkg.app.App;
import com.ixbetec.creatorpkg.component.CacheManager;
import com.ixbetec.creatorpkg.model.bean.UserBean;
import com.ixbetec.creatorpkg.model.http.ApiFactory;
import com.ixbetec.creatorpkg.model.http.HttpCallback;
import com.ixbetec.creatorpkg.model.http.RequestHelper;
import com.ixbetec.creatorpkg.ui.MainActivity;
import com.ixbetec.creatorpkg.ui.setting.AboutCpgActivity;
import com.ixbetec.creatorpkg.ui.setting.ContactCsActivity;
import com.ixbetec.creatorpkg.ui.setting.ShareActivity;
import com.ixbetec.creatorpkg.ui.withdraw.WalletActivity;
import com.ixbetec.creatorpkg.util.AppUtils;
import com.ixbetec.creatorpkg.util.ImageLoader2;
import com.ixbetec.creatorpkg.util.StringUtils;
import com.ixbetec.creatorpkg.util.ToastUtils;
import com.ixbetec.creatorpkg.util.WeChatShare;

import retrofit2.Call;

/**
 * 我的
 */

public class Fragment_Me extends Fragment implements View.OnClickListener {
    View rootView;
    ImageView avatarImage;
    ImageView levelImage;
    TextView nickText;
    TextView inviteText;
    TextView fundText;
    TextView todayText;
    TextView yesterdayText;
    TextView teamText;
    TextView waitPayText;
    TextView waitReceiveText;
    TextView allOrderText;

    /**
     * Null until the first successful load; every figure tap in onClick depends on it.
     */
    UserBean userBean;

    /**
     * While false, a blank token does not send the user back to tab 0, so the first resume still
     * loads the page.
     */
    boolean started;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Unlike the view, initViews below runs on every onCreateView; it only looks up the same
        // views again and sets the same listener.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_me, container, false);
        }
        initViews();
        return rootView;
    }

    private void initViews() {
        avatarImage = rootView.findViewById(R.id.iv_me_avatar);
        levelImage = rootView.findViewById(R.id.iv_me_level);
        nickText = rootView.findViewById(R.id.tv_me_nick);
        inviteText = rootView.findViewById(R.id.tv_me_invite);
        fundText = rootView.findViewById(R.id.tv_me_fund);
        todayText = rootView.findViewById(R.id.tv_me_today);
        yesterdayText = rootView.findViewById(R.id.tv_me_yesterday);
        teamText = rootView.findViewById(R.id.tv_me_team);
        waitPayText = rootView.findViewById(R.id.tv_me_wait_pay);
        waitReceiveText = rootView.findViewById(R.id.tv_me_wait_receive);
        allOrderText = rootView.findViewById(R.id.tv_me_all_order);

        // The last four ids have no field, as they only need click handling for the navigation
        // cases in onClick.
        int[] clickIds = {R.id.tv_me_invite, R.id.tv_me_fund, R.id.tv_me_today, R.id.tv_me_yesterday, R.id.tv_me_team,
                R.id.tv_me_wait_pay, R.id.tv_me_wait_receive, R.id.tv_me_all_order,
                R.id.tv_me_wallet, R.id.tv_me_share, R.id.tv_me_cs, R.id.tv_me_about};
        for (int id : clickIds) {
            rootView.findViewById(id).setOnClickListener(this);
        }
    }

    private void loadMyPage() {
        Call call = ApiFactory.getHttpAPI().getMyPage();
        RequestHelper.getInstance().enqueue(getActivity(), call, new HttpCallback<UserBean>() {
            @Override
            public void onSuccess(UserBean data) {
                userBean = data;
                ImageLoader2.loadImageWithBlur(getActivity(), avatarImage, data.avatar);
                levelImage.setImageResource(WeChatShare.getLevelIcon(data.level));
                nickText.setText(data.nick);
                inviteText.setText("邀请码：" + data.inviteCode);
                // Each figure gets its label on a second line, so teamNum 12 shows 12, a line
                // break, then 团队; money amounts go through StringUtils.formatPrice first.
                fundText.setText(StringUtils.formatPrice(data.fundSum) + "\n余额（元）");
                todayText.setText(StringUtils.formatPrice(data.todaySum) + "\n今日收入");
                yesterdayText.setText(StringUtils.formatPrice(data.yesterdaySum) + "\n昨日收入");
                teamText.setText(data.teamNum + "\n团队");
                waitPayText.setText(data.waitPayNum + "\n待付款");
                waitReceiveText.setText(data.waitReceiveNum + "\n待收货");
                allOrderText.setText(data.allOrderNum + "\n全部订单");
                // Saved without expiry, so the last fetched value stays on disk across launches.
                CacheManager.getInstance(getActivity()).put("withdraw_url", data.fundDetailUrl);
            }

            // A failure leaves the views and userBean as they were.
            @Override
            public void onFailure(String message) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Navigation ids return here and work without any loaded data.
        switch (v.getId()) {
            case R.id.tv_me_wallet:
                ((MainActivity) getActivity()).navigateTo(WalletActivity.class);
                return;
            case R.id.tv_me_share:
                ((MainActivity) getActivity()).navigateTo(ShareActivity.class);
                return;
            case R.id.tv_me_cs:
                ((MainActivity) getActivity()).navigateTo(ContactCsActivity.class);
                return;
            case R.id.tv_me_about:
                ((MainActivity) getActivity()).navigateTo(AboutCpgActivity.class);
                return;
        }
        // The figures below come from the my page answer; taps before it arrives do nothing.
        if (userBean == null) return;
        switch (v.getId()) {
            case R.id.tv_me_invite:
                // Copies the code through the app-wide clipboard manager and confirms with a
                // toast.
                AppUtils.copyToClipboard(App.getInstance().getClipboardManager(), userBean.inviteCode);
                ToastUtils.showToast("邀请码已复制", false);
                break;
            case R.id.tv_me_fund:
                WeChatShare.openUrl(getActivity(), userBean.myFundUrl);
                break;
            case R.id.tv_me_today:
                WeChatShare.openUrl(getActivity(), userBean.myIncomeTodayUrl);
                break;
            case R.id.tv_me_yesterday:
                WeChatShare.openUrl(getActivity(), userBean.myIncomeYesterdayUrl);
                break;
            case R.id.tv_me_team:
                WeChatShare.openUrl(getActivity(), userBean.myTeamUrl);
                break;
            case R.id.tv_me_wait_pay:
                WeChatShare.openUrl(getActivity(), userBean.waitPayUrl);
                break;
            case R.id.tv_me_wait_receive:
                WeChatShare.openUrl(getActivity(), userBean.waitReceiveUrl);
                break;
            case R.id.tv_me_all_order:
                WeChatShare.openUrl(getActivity(), userBean.allOrderUrl);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // isHidden rather than isVisible: on the first start the view is not attached to the window yet.
        if (!isHidden()) {
            // After the first pause, a blank token switches MainActivity to tab 0 and skips the
            // load; getString gives "" rather than null when nothing is cached.
            if (StringUtils.isBlank(CacheManager.getInstance(getActivity()).getString("user_token"))
                    && started) {
                ((MainActivity) getActivity()).selectTab(0);
                return;
            }
            loadMyPage();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Show and hide do not call onResume, so becoming visible again reloads here, and this
        // path does not check the token.
        if (!hidden) {
            loadMyPage();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Set on every pause, but only its first change matters.
        started = true;
    }
}
