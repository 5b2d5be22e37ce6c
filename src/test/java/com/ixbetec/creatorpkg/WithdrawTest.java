/*
 * Tests the wallet, withdrawal and withdrawal account screens for the paid seed user 13800000001,
 * whose balance at the server starts at 56800 cents. h5 maps the API base URL to the h5 pages, for
 * comparing link targets. bindAccount stores an account at the server directly with the user's
 * token, so a screen can start with an account already bound. withdraw types an amount and taps
 * apply. Balances are read back from the server in cents after each step.
 */
package com.ixbetec.creatorpkg;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixbetec.creatorpkg.ui.MainActivity;
import com.ixbetec.creatorpkg.ui.setting.ContactCsActivity;
import com.ixbetec.creatorpkg.ui.withdraw.ApplyWithdrawActivity;
import com.ixbetec.creatorpkg.ui.withdraw.WalletActivity;
import com.ixbetec.creatorpkg.ui.withdraw.WithdrawSetActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class WithdrawTest extends ShopTestBase {

    private String h5(String path) {
        // The h5 pages sit beside the API on the same server, with "api/" swapped for "h5/".
        return server.baseUrl().replace("api/", "h5/") + path;
    }

    /** The user's account bound at the stand-in, as the account screen would save it. */
    private void bindAccount(String phone) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "user/addMyUserAccount").openConnection();
        // Enabling output makes the connection send a POST with the form body.
        c.setDoOutput(true);
        c.setRequestProperty("x-ck-tk", server.tokenFor(phone));
        c.getOutputStream().write("name=林小创&identification=440101199001011234&account=13800000001".getBytes(StandardCharsets.UTF_8));
        // Reading the response is what sends the request and waits for the answer, so the account
        // is stored before the method returns.
        c.getInputStream().close();
    }

    private void withdraw(Activity a, String amount) throws Exception {
        ((EditText) a.findViewById(R.id.et_apply_money)).setText(amount);
        a.findViewById(R.id.btn_apply_withdraw).performClick();
    }

    @Test
    public void walletShowsScoreAndIncomeAndOpensApplyWithdraw() throws Exception {
        loginAs("13800000001", true);
        WalletActivity wallet = start(WalletActivity.class, new Intent());
        idleUntil(() -> text(wallet.getWindow().getDecorView(), R.id.tv_jf_value).length() > 0);
        assertEquals("创豆\n320", text(wallet.getWindow().getDecorView(), R.id.tv_jf_value));
        // The income of 56800 cents is shown in yuan as "568".
        assertEquals("收入（元）\n568", text(wallet.getWindow().getDecorView(), R.id.tv_sr_value));
        wallet.findViewById(R.id.tv_jf_info).performClick();
        // Each info link is started as an intent whose data is the h5 URL.
        assertEquals(h5("my/score"), nextStarted().getDataString());
        wallet.findViewById(R.id.tv_sr_info).performClick();
        assertEquals(h5("my/fundDetail"), nextStarted().getDataString());
        wallet.findViewById(R.id.btn_apply_withdraw).performClick();
        assertEquals(ApplyWithdrawActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void applyWithdrawShowsAccountChecksAmountAndLowersBalance() throws Exception {
        loginAs("13800000001", true);
        View me = start(MainActivity.class, new Intent()).getWindow().getDecorView();
        idleUntil(() -> text(me, R.id.tv_me_nick).length() > 0);
        ActivityController<ApplyWithdrawActivity> ctl = Robolectric.buildActivity(ApplyWithdrawActivity.class).setup();
        ApplyWithdrawActivity a = ctl.get();
        TextView balance = a.findViewById(R.id.tv_yue);
        idleUntil(() -> balance.length() > 0);
        assertEquals("余额568元", balance.getText().toString());
        // With no account bound, the prompt to fill in an account is shown and the account number
        // is hidden.
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_fill_withdraw_account).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.tv_withdraw_no).getVisibility());

        bindAccount("13800000001");
        // The bound account shows only after a pause and resume, so the screen reloads the account
        // on resume.
        ctl.pause().resume();
        idleUntil(() -> text(a.getWindow().getDecorView(), R.id.tv_withdraw_no).length() > 0);
        assertEquals("林小创", text(a.getWindow().getDecorView(), R.id.tv_withdraw_name));
        assertEquals(View.GONE, a.findViewById(R.id.tv_fill_withdraw_account).getVisibility());

        withdraw(a, "");
        assertEquals("请输入提现金额", lastToast());
        // An empty amount is refused on the device and no withdrawal request is sent.
        assertEquals(0, server.requests("user/fundWithdraw"));
        withdraw(a, "99.99");
        idleUntil(() -> ShadowToast.showedToast("提现金额不能少于100元"));
        // The amount below the minimum leaves the balance at 56800.
        assertEquals(56800, server.balanceOf("13800000001"));
        withdraw(a, "123.45");
        // 123.45 yuan is 12345 cents, and 56800 - 12345 = 44455, shown as 444.55.
        idleUntil(() -> "余额444.55元".equals(balance.getText().toString()));
        assertEquals(56800 - 12345, server.balanceOf("13800000001"));

        a.findViewById(R.id.tv_tips).performClick();
        assertEquals(h5("my/fundDetail"), nextStarted().getDataString());
        TextView tips = a.findViewById(R.id.tv_apply_withdraw_tips);
        ((Spanned) tips.getText()).getSpans(0, tips.length(), ClickableSpan.class)[0].onClick(tips);
        Intent cs = nextStarted();
        assertEquals(ContactCsActivity.class.getName(), a.getPackageManager().resolveActivity(cs, 0).activityInfo.name);
    }

    @Test
    public void withdrawAccountChecksFieldsAndSaveShowsOnApplyWithdraw() throws Exception {
        loginAs("13800000001", true);
        ActivityController<ApplyWithdrawActivity> ctl = Robolectric.buildActivity(ApplyWithdrawActivity.class).setup();
        ApplyWithdrawActivity apply = ctl.get();
        idleUntil(() -> text(apply.getWindow().getDecorView(), R.id.tv_yue).length() > 0);
        apply.findViewById(R.id.rl_set_withdraw_account).performClick();
        // Pausing the withdrawal screen here lets the later resume reload the account saved in the
        // account screen.
        ctl.pause();
        WithdrawSetActivity set = start(WithdrawSetActivity.class, nextStarted());
        int[] fields = {R.id.et_bind_name, R.id.et_idcard_no, R.id.et_zfb_account, R.id.et_zfb_account_confirm};
        String[] values = {"林小创", "440101199001011234", "lin@example.com", "lin@example.co"};
        String[] toasts = {"请输入真实姓名", "请输入身份证号", "请输入支付宝账号", "两次输入的账号不同"};
        // Each tap reports the first empty field, in the order name, id number, account and
        // confirmation, and that field is then filled. The fourth value is deliberately one letter
        // short of the account.
        for (int i = 0; i < fields.length; i++) {
            set.findViewById(R.id.btn_save_zfb_account).performClick();
            assertEquals(toasts[i], lastToast());
            ((EditText) set.findViewById(fields[i])).setText(values[i]);
        }
        set.findViewById(R.id.btn_save_zfb_account).performClick();
        assertEquals("两次输入的账号不同", lastToast());
        // A mismatched confirmation is refused on the device, and no account request reaches the
        // server.
        assertEquals(0, server.requests("user/addMyUserAccount"));

        ((EditText) set.findViewById(R.id.et_zfb_account_confirm)).setText("lin@example.com");
        set.findViewById(R.id.btn_save_zfb_account).performClick();
        idleUntil(() -> "保存成功".equals(lastToast()));
        ctl.resume();
        // After resume the withdrawal screen shows the account that was just saved.
        idleUntil(() -> text(apply.getWindow().getDecorView(), R.id.tv_withdraw_no).equals("lin@example.com"));
        assertEquals("林小创", text(apply.getWindow().getDecorView(), R.id.tv_withdraw_name));
    }

    @Test
    public void withdrawSendsTheAmountInCentsTruncatedNotRounded() throws Exception {
        loginAs("13800000001", true);
        bindAccount("13800000001");
        ApplyWithdrawActivity a = start(ApplyWithdrawActivity.class, new Intent());
        idleUntil(() -> text(a.getWindow().getDecorView(), R.id.tv_withdraw_no).length() > 0);
        String[] amounts = {"100.29", "100.999", "99.999"};
        // 100.29 must come to 10029 cents. 100.999 is cut to 10099, not rounded to 10100. 99.999
        // gives 9999, which is below the 100-yuan minimum, so the balance does not change.
        long[] balances = {56800 - 10029, 56800 - 10029 - 10099, 56800 - 10029 - 10099};
        for (int i = 0; i < amounts.length; i++) {
            withdraw(a, amounts[i]);
            int n = i + 1;
            // Each amount, including the one under the minimum, produces exactly one withdrawal
            // request, so the count reaches 1, 2 and then 3.
            idleUntil(() -> server.requests("user/fundWithdraw") == n);
            // settle lets the response finish before the balance is read from the server.
            settle();
            assertEquals(amounts[i], balances[i], server.balanceOf("13800000001"));
        }
        assertTrue(ShadowToast.showedToast("提现金额不能少于100元"));
    }
}
