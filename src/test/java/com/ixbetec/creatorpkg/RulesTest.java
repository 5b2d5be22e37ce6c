/*
 * Checks the rules in StringUtils, WeChatShare.openUrl, CacheManager and RequestHelper's shared
 * response handling. The string tests are tables of inputs with their expected results. The cache
 * test waits in real time for an entry to expire. The RequestHelper test sends real calls through
 * the server and the main looper, and it also uses a Retrofit instance aimed at a port where
 * nothing listens, to produce a transport failure.
 */
package com.ixbetec.creatorpkg;

import android.content.Intent;
import android.os.Looper;

import com.google.gson.Gson;
import com.ixbetec.creatorpkg.model.http.ApiFactory;
import com.ixbetec.creatorpkg.model.http.HttpApi;
import com.ixbetec.creatorpkg.model.http.HttpCallback;
import com.ixbetec.creatorpkg.model.http.HttpResponse;
import com.ixbetec.creatorpkg.model.http.RequestHelper;
import com.ixbetec.creatorpkg.ui.login.LoginInActivity;
import com.ixbetec.creatorpkg.ui.setting.AboutCpgActivity;
import com.ixbetec.creatorpkg.util.StringUtils;
import com.ixbetec.creatorpkg.util.WeChatShare;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RulesTest extends ShopTestBase {

    @Test
    public void blankEmptyOrZeroAndPhoneNumber() {
        // isBlank counts null, the literal text "null" and whitespace-only text as blank, but text
        // with a letter among spaces is not blank.
        assertTrue(StringUtils.isBlank(null) && StringUtils.isBlank("null") && StringUtils.isBlank(" \t"));
        assertFalse(StringUtils.isBlank(" a "));
        for (String s : new String[]{null, "", "  ", "null", "0"}) assertTrue(s, StringUtils.isEmptyOrZero(s));
        // Only the exact text "0" counts as zero: " 0" and "0.0" do not.
        for (String s : new String[]{" 0", "0.0", "10"}) assertFalse(s, StringUtils.isEmptyOrZero(s));
        assertTrue(StringUtils.isPhoneNumber("13800000001"));
        // A phone number must be exactly eleven digits starting with 1, with no spaces. Ten or
        // twelve digits, a leading 2, a letter or a leading space are each rejected.
        for (String s : new String[]{"1380000000", "138000000012", "23800000001", "1380000000a", " 13800000001"}) {
            assertFalse(s, StringUtils.isPhoneNumber(s));
        }
    }

    @Test
    public void priceInYuanAndCents() {
        // formatPrice reads cents and prints yuan without trailing zeros. For example "120"
        // becomes 1.20 and then "1.2", "100" becomes "1", leading zeros are ignored ("0050"
        // becomes "0.5"), and the sign is kept ("-5" becomes "-0.05"). Empty text, "null" and null
        // all give "0".
        String[][] cases = {{"5", "0.05"}, {"123", "1.23"}, {"120", "1.2"}, {"100", "1"}, {"0050", "0.5"}, {"56800", "568"},
                {"-5", "-0.05"}, {"-12", "-0.12"}, {"-120", "-1.2"}, {"0", "0"}, {"", "0"}, {"null", "0"}, {null, "0"}};
        for (String[] c : cases) assertEquals(c[0], c[1], StringUtils.formatPrice(c[0]));
        assertEquals("1.01", StringUtils.formatPrice(101L));
        // Digits past the second decimal are dropped: "12.345" gives 1234, not 1235.
        assertEquals(1234, StringUtils.toCents("12.345"));
        // 0.29 times 100 in double is 28.999…, which truncation would turn into 28, so this case
        // checks that the conversion does not take that path.
        assertEquals(29, StringUtils.toCents("0.29"));
        assertEquals(56800, StringUtils.toCents("568"));
        // A single decimal is padded: "1.1" gives 110.
        assertEquals(110, StringUtils.toCents("1.1"));
    }

    @Test
    public void linkNeedingLoginOpensLoginFromTheAppContextToo() {
        // The application context is not an Activity, yet a link with needLogin=true must still
        // start the login screen.
        WeChatShare.openUrl(RuntimeEnvironment.getApplication(), "http://app.shop.example/h5/index.html?needLogin=true");
        assertEquals(LoginInActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void cacheExpiresAfterItsSecondsAndGetStringIsNeverNull() throws Exception {
        // The third argument is a lifetime in seconds; the entry stored without one is kept for
        // the rest of the test.
        cache().put("short", "v", 1);
        cache().put("long", "w", 60);
        cache().put("number", 5L);
        assertEquals("v", cache().getString("short"));
        Thread.sleep(1100);
        // After 1.1 s the one-second entry has expired: getString gives "" and getAsObject gives
        // null.
        assertEquals("", cache().getString("short"));
        assertEquals(null, cache().getAsObject("short"));
        assertEquals("w", cache().getString("long"));
        // getString gives "" both for a stored Long and for a missing key, never null.
        assertEquals("", cache().getString("number"));
        assertEquals("", cache().getString("missing"));
    }

    @Test
    public void sharedHandlingOf101MessageEmptyBodyAndTransportFailure() throws Exception {
        AboutCpgActivity screen = start(AboutCpgActivity.class, new Intent());
        List<String> results = new ArrayList<>();
        HttpCallback<Object> callback = new HttpCallback<Object>() {
            public void onSuccess(Object result) { results.add("success " + result); }
            public void onFailure(String error) { results.add("failure"); }
        };
        // With no token cached, the server answers getMyPage with code 101. The shared handling
        // then opens the login screen and reports a failure. The raw Call cast makes the typed
        // call fit enqueue.
        RequestHelper.getInstance().enqueue(screen, (retrofit2.Call) ApiFactory.getHttpAPI().getMyPage(), callback);
        idleUntil(() -> results.size() == 1);
        assertEquals(LoginInActivity.class.getName(), nextStarted().getComponent().getClassName());

        RequestHelper.getInstance().enqueueNoData(screen, ApiFactory.getHttpAPI().sendSmsCode("123", 1), callback);
        idleUntil(() -> results.size() == 2);
        // The server rejects the phone "123" and its message is shown as the toast, while the
        // callback still gets onFailure.
        assertEquals("请输入正确的手机号", lastToast());
        assertEquals("[failure, failure]", results.toString());

        // handleResponse returns true for an empty body and for success false, and false for a
        // code 200 body that carries data.
        assertTrue(RequestHelper.getInstance().handleResponse(screen, Response.success(null)));
        assertTrue(RequestHelper.getInstance().handleResponse(screen, Response.success(
                new Gson().fromJson("{\"code\":200,\"success\":false}", HttpResponse.class))));
        assertFalse(RequestHelper.getInstance().handleResponse(screen, Response.success(
                new Gson().fromJson("{\"code\":200,\"msg\":\"0\",\"data\":{}}", HttpResponse.class))));

        // Nothing listens on port 1 of the loopback address, so every call through this API fails
        // to connect.
        HttpApi dead = new Retrofit.Builder().baseUrl("http://127.0.0.1:1/").addConverterFactory(GsonConverterFactory.create())
                .build().create(HttpApi.class);
        RequestHelper.getInstance().enqueue(screen, (retrofit2.Call) dead.getAppConfig(), callback);
        idleUntil(() -> results.size() == 3);
        assertEquals("failure", results.get(2));
        assertEquals("网络不佳，请稍后再试", lastToast());
        // A transport failure gives the network toast and a failure callback, and starts no login
        // screen.
        assertEquals(null, nextStarted());
    }
}
