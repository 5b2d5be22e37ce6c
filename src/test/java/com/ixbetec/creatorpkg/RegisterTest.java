/*
 * Drives the registration screen from end to end under Robolectric, against the shop server that
 * ShopTestBase starts. Two tests reach RegisterActivity by different routes: one through a cached
 * WeChat login answer and one through the login screen's register link. Both then go through
 * fillAndRegister. It sends an SMS code, fills in that code and an invite code, and is refused
 * until a city is picked in the area dialog. It then registers and checks the link that is started
 * next. A third test uses AddressPickerDialog on its own, limited to one level, and pick selects a
 * list row by its area id.
 */
package com.ixbetec.creatorpkg;

import android.app.Dialog;
import android.os.Looper;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixbetec.creatorpkg.model.bean.AddressBean;
import com.ixbetec.creatorpkg.model.bean.LoginBean;
import com.ixbetec.creatorpkg.model.http.ApiFactory;
import com.ixbetec.creatorpkg.ui.MainActivity;
import com.ixbetec.creatorpkg.ui.login.LoginInActivity;
import com.ixbetec.creatorpkg.ui.login.RegisterActivity;
import com.ixbetec.creatorpkg.ui.setting.AboutCpgActivity;
import com.ixbetec.creatorpkg.widget.area.AddressPickerDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class RegisterTest extends ShopTestBase {

    @Test
    public void weChatUserRegistersWithCodeInviteAndCity() throws Exception {
        // A WeChat login leaves a user with no phone, invite code or area; the login screen caches its answer.
        LoginBean bean = ApiFactory.getHttpAPI().loginByCode(2, "wx-new-user").execute().body().getData();
        // The lifetime is in seconds, so 60 * 60 keeps the bean for an hour, well past the end of
        // the test.
        cache().put("loginBean", bean, 60 * 60);
        RegisterActivity register = start(RegisterActivity.class, new Intent());
        // The cached bean carries no phone, so the screen shows the phone row.
        assertEquals(View.VISIBLE, register.findViewById(R.id.ll_phone).getVisibility());
        register.findViewById(R.id.btn_register).performClick();
        // The phone is checked before the other fields, so an empty form stops at the phone toast.
        assertEquals("请输入手机号", lastToast());
        fillAndRegister(register, "13900000009");
    }

    @Test
    public void newUserRegistersFromLoginLinkWithNothingCached() throws Exception {
        LoginInActivity login = start(LoginInActivity.class, new Intent());
        login.findViewById(R.id.tv_2_register).performClick();
        RegisterActivity register = start(RegisterActivity.class, nextStarted());
        // With no login bean cached, every row is shown, including phone, SMS code, invite code
        // and city.
        for (int row : new int[]{R.id.ll_phone, R.id.ll_smsCode, R.id.ll_inviteCode, R.id.ll_city}) {
            assertEquals(View.VISIBLE, register.findViewById(row).getVisibility());
        }
        register.findViewById(R.id.tv_get_yzm).performClick();
        assertEquals("请输入手机号", lastToast());
        // An empty phone is caught on the device, and the server counts no send request.
        assertEquals(0, server.requests("smsCode/send"));
        fillAndRegister(register, "13900000010");
    }

    @Test
    public void pickerOfOneLevelHandsOnTheProvince() {
        AddressPickerDialog picker = new AddressPickerDialog(start(AboutCpgActivity.class, new Intent()));
        String[] picked = new String[1];
        // Records the item count and the first id as one string, so a single equality check covers
        // both.
        picker.setOnAddressSelectedListener(items -> picked[0] = items.length + " " + items[0].id);
        // With one level, picking a province ends the selection at once.
        picker.setMaxLevel(1);
        picker.show();
        pick(picker.findViewById(R.id.lv_area_select), 330000);
        assertEquals("1 330000", picked[0]);
        // The dialog closes itself after the last level is picked.
        assertFalse(picker.isShowing());
    }

    private void fillAndRegister(RegisterActivity register, String phone) throws Exception {
        ((EditText) register.findViewById(R.id.et_phone)).setText(phone);
        TextView send = register.findViewById(R.id.tv_get_yzm);
        send.performClick();
        // The code goes out on another thread, so the test idles until the screen disables the
        // send button; only then does lastSmsCode hold a code for this phone.
        idleUntil(() -> !send.isEnabled());
        ((EditText) register.findViewById(R.id.et_yzm)).setText(server.lastSmsCode(phone));
        ((EditText) register.findViewById(R.id.et_invite_code)).setText("CK1001");
        register.findViewById(R.id.btn_register).performClick();
        assertEquals("请选择城市信息", lastToast());
        // A missing city is refused on the device before any register request is sent.
        assertEquals(0, server.requests("user/register"));

        register.findViewById(R.id.tv_city).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView list = picker.findViewById(R.id.lv_area_select);
        pick(list, 330000);
        // Picking a province reloads the same list with its child areas once the response arrives,
        // so the test waits until the first row has id 330100.
        idleUntil(() -> ((AddressBean.AddrItemBean) list.getAdapter().getItem(0)).id == 330100);
        // By this point exactly one getAreaCodeList request has been made.
        assertEquals(1, server.requests("user/getAreaCodeList"));
        pick(list, 330100);
        // Here the second pick closes the picker and fills tv_city.
        assertFalse(picker.isShowing());
        assertFalse(text(register.getWindow().getDecorView(), R.id.tv_city).isEmpty());

        register.findViewById(R.id.btn_register).performClick();
        idleUntil(() -> !cache().getString("user_token").isEmpty());
        // Advances the main looper clock by 300 ms so that a start posted with a delay no longer
        // than that runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Intent link = nextStarted();
        // The next screen is opened by a link whose tabId query parameter is 1, and the manifest
        // resolves it to MainActivity.
        assertEquals("1", link.getData().getQueryParameter("tabId"));
        assertEquals(MainActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name);
    }

    /**
     * Searches the adapter linearly for the row with the given id; it fails with AssertionError
     * when no row matches.
     */
    private static void pick(ListView list, long id) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((AddressBean.AddrItemBean) list.getAdapter().getItem(i)).id == id) {
                // Builds the row view with no view to reuse and clicks its name view, because that
                // view, not the list item, carries the click handling.
                list.getAdapter().getView(i, null, list).findViewById(R.id.tv_area_name).performClick();
                return;
            }
        }
        throw new AssertionError("no area " + id);
    }
}
