/*
 * Drives the login screen against the test server from ShopTestBase: the SMS-code flow into the
 * main screen, the hand-off to registration for a number whose profile is incomplete, and input
 * checks that must fail before any request is sent. Each test starts LoginInActivity, fills its
 * fields and clicks. It then checks the looper, toasts, started intents, the cache or the server's
 * request counts.
 */
package com.ixbetec.creatorpkg;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixbetec.creatorpkg.model.bean.LoginBean;
import com.ixbetec.creatorpkg.ui.MainActivity;
import com.ixbetec.creatorpkg.ui.login.LoginInActivity;
import com.ixbetec.creatorpkg.ui.login.RegisterActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends ShopTestBase {

    @Test
    public void loginWithSmsCodeOpensMainTabOneAndRefreshesCheck() throws Exception {
        // Marking this number's order paid first is what lets login end with the check flag turned
        // to true and with the tab-1 link asserted below.
        server.markOrderPaid("13800000001");
        // Seeded as false so the wait after login can only pass once login has rewritten the flag.
        cache().put("check", "false");
        LoginInActivity login = start(LoginInActivity.class, new Intent());
        TextView send = login.findViewById(R.id.tv_get_yzm);
        // With the phone field empty the click may only toast, and the request count proves no
        // code was sent.
        send.performClick();
        assertEquals("请输入手机号", lastToast());
        assertEquals(0, server.requests("smsCode/send"));

        ((EditText) login.findViewById(R.id.et_phone)).setText("13800000001");
        send.performClick();
        idleUntil(() -> !send.isEnabled());
        assertEquals("验证码已发送", lastToast());
        // After 30 idled seconds the label must read 29 s with the button still off; another 31
        // seconds, 61 in all, must carry the main looper past the end of the countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals("29 s", send.getText().toString());
        assertFalse(send.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertTrue(send.isEnabled());

        ((EditText) login.findViewById(R.id.et_yzm)).setText(server.lastSmsCode("13800000001"));
        // The code typed above is read back from the test server, so it matches whatever the
        // server generated for this number.
        login.findViewById(R.id.btn_login).performClick();
        idleUntil(() -> cache().getString("check").equals("true"));
        // Success opens a link rather than an explicit component, so the test resolves it through
        // the package manager to check that it lands on MainActivity.
        Intent link = nextStarted();
        assertEquals("1", link.getData().getQueryParameter("tabId"));
        assertEquals(MainActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        assertFalse(cache().getString("user_token").isEmpty());
    }

    @Test
    public void incompleteProfileOpensRegisterWithCachedFlags() throws Exception {
        LoginInActivity login = start(LoginInActivity.class, new Intent());
        ((EditText) login.findViewById(R.id.et_phone)).setText("13800000003");
        login.findViewById(R.id.tv_get_yzm).performClick();
        idleUntil(() -> server.lastSmsCode("13800000003") != null);
        ((EditText) login.findViewById(R.id.et_yzm)).setText(server.lastSmsCode("13800000003"));
        login.findViewById(R.id.btn_login).performClick();
        // For this number login finishes the screen and opens registration, and the LoginBean
        // cached under loginBean carries the flags the register screen reads.
        idleUntil(login::isFinishing);
        assertEquals(RegisterActivity.class.getName(), nextStarted().getComponent().getClassName());
        LoginBean bean = (LoginBean) cache().getAsObject("loginBean");
        assertTrue(bean.isPhone);
        assertFalse(bean.isInvite || bean.isAreaCode);

        // With isPhone set and the invite and area-code flags unset, the test expects the phone
        // and SMS rows hidden and the invite and city rows shown.
        RegisterActivity register = start(RegisterActivity.class, new Intent());
        assertEquals(View.GONE, register.findViewById(R.id.ll_phone).getVisibility());
        assertEquals(View.GONE, register.findViewById(R.id.ll_smsCode).getVisibility());
        assertEquals(View.VISIBLE, register.findViewById(R.id.ll_inviteCode).getVisibility());
        assertEquals(View.VISIBLE, register.findViewById(R.id.ll_city).getVisibility());
    }

    @Test
    public void wrongPhoneAndMissingWeChatToastWithoutRequest() throws Exception {
        LoginInActivity login = start(LoginInActivity.class, new Intent());
        ((EditText) login.findViewById(R.id.et_phone)).setText("2380000000");
        ((EditText) login.findViewById(R.id.et_yzm)).setText("123456");
        // A ten-digit number starting with 2 must be rejected by the format check even with a code
        // filled in.
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("请输入正确的手机号", lastToast());
        // WeChat is not installed under Robolectric, so WeChat login may only toast; with the
        // rejected tap above, no user/login request may reach the server.
        login.findViewById(R.id.ll_wx_login).performClick();
        settle();
        assertEquals("请安装微信", lastToast());
        assertEquals(0, server.requests("user/login"));
    }
}
