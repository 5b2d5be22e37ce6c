/*
 * Covers the share screen, the customer service screen, the share sheet dialog and
 * EasyPermissions. Both screens ask for the two storage permissions with request code 124 when
 * they start. answerStorage checks that request and feeds the system's answer back through
 * onRequestPermissionsResult. gallerySize counts the files saved in the download folder under
 * external storage, and loaded tells whether Glide has put an image into an ImageView. Receiver is
 * a callback object whose log records which of its hooks EasyPermissions calls, in order.
 */
package com.ixbetec.creatorpkg;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Environment;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.ixbetec.creatorpkg.app.App;
import com.ixbetec.creatorpkg.component.DownImageService;
import com.ixbetec.creatorpkg.component.permission.EasyPermissions;
import com.ixbetec.creatorpkg.component.permission.PermissionRequest;
import com.ixbetec.creatorpkg.ui.setting.AboutCpgActivity;
import com.ixbetec.creatorpkg.ui.setting.ContactCsActivity;
import com.ixbetec.creatorpkg.ui.setting.ShareActivity;
import com.ixbetec.creatorpkg.widget.dialog.ShareDialog;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShareCsTest extends ShopTestBase {

    /**
     * The order matters: the request is compared element by element, and the result arrays follow
     * the same positions.
     */
    private static final String[] STORAGE = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};

    /** The system's answer to the storage request the screen made. */
    private void answerStorage(Activity a, boolean grant) {
        ShadowActivity.PermissionsRequest req = shadowOf(a).getLastRequestedPermission();
        assertEquals(124, req.requestCode);
        assertArrayEquals(STORAGE, req.requestedPermissions);
        int r = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        // Sending the result does not change the permission state, so a grant is also given to the
        // application. That way later checks on the granted permission succeed.
        if (grant) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        }
        // Both permissions get the same answer.
        a.onRequestPermissionsResult(124, STORAGE, new int[]{r, r});
    }

    private static int gallerySize() {
        String[] files = new File(Environment.getExternalStorageDirectory(), "syan/cpg/download").list();
        // list() returns null when the folder is missing or is a plain file, and that counts as
        // zero files.
        return files == null ? 0 : files.length;
    }

    private static boolean loaded(Activity a, int id) {
        Drawable d = ((ImageView) a.findViewById(id)).getDrawable();
        // During a crossfade Glide may show a TransitionDrawable whose second layer is the loaded
        // image, so either form counts as loaded. The && binds tighter than the ||.
        return d instanceof GlideDrawable || d instanceof TransitionDrawable && ((TransitionDrawable) d).getDrawable(1) instanceof GlideDrawable;
    }

    @Test
    public void shareShowsCardSavesToGalleryAndNeedsWeChat() throws Exception {
        loginAs("13800000001", true);
        ShareActivity share = start(ShareActivity.class, new Intent());
        answerStorage(share, true);
        idleUntil(() -> loaded(share, R.id.iv_qcode) && loaded(share, R.id.iv_bg_url));
        assertEquals("邀请码：CK1001", text(share.getWindow().getDecorView(), R.id.tv_invite_code));

        // Channel 0 saves to the gallery. Channels 1 and 2 need WeChat, which the test device does
        // not have.
        String[] toasts = {"保存成功", "未安装微信", "未安装微信"};
        for (int i = 0; i < 3; i++) {
            share.findViewById(R.id.btn_save).performClick();
            GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.gv_share_channel);
            // populateItems makes the GridView create its child views, so that getChildAt returns
            // a row to click.
            shadowOf(grid).populateItems();
            grid.performItemClick(grid.getChildAt(i), i, i);
            assertEquals(toasts[i], lastToast());
            // The count stays at one after every tap, so the WeChat channels save nothing to the
            // gallery.
            assertEquals(1, gallerySize());
        }

        // Storage that takes nothing (here a file where the folder goes): the save says it failed.
        File dir = new File(Environment.getExternalStorageDirectory(), "syan/cpg/download");
        for (File f : dir.listFiles()) f.delete();
        // Replaces the folder with an empty plain file of the same name, so writing the image into
        // it fails.
        assertTrue(dir.delete() && dir.createNewFile());
        share.findViewById(R.id.btn_save).performClick();
        GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.gv_share_channel);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertEquals("保存失败", lastToast());
    }

    @Test
    public void sheetWithAChannelLeftOutNamesTheTappedOne() throws Exception {
        // wxApi is a static field, so it is set with a null target and put back in the finally
        // block for later tests.
        Field api = App.class.getDeclaredField("wxApi");
        api.setAccessible(true);
        Object sdk = App.getInstance().getWxApi();
        // As on a phone with WeChat, so that the sheet hands WeChat taps to its listener.
        api.set(null, Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class[]{IWXAPI.class}, (p, m, a) -> true));
        try {
            ShareDialog sheet = new ShareDialog(start(AboutCpgActivity.class, new Intent()), "101");
            String[] picked = new String[1];
            sheet.setListener((position, channel) -> picked[0] = channel);
            sheet.show();
            GridView grid = sheet.findViewById(R.id.gv_share_channel);
            shadowOf(grid).populateItems();
            grid.performItemClick(grid.getChildAt(1), 1, 1);
            // The listener gets the name of the channel at the tapped position, here the second
            // one.
            assertEquals("朋友圈", picked[0]);
        } finally {
            api.set(null, sdk);
        }
    }

    @Test
    public void refusedStorageShowsSettingsDialogWhoseLaterButtonCloses() throws Exception {
        loginAs("13800000001", true);
        ShareActivity share = start(ShareActivity.class, new Intent());
        // A refusal with no rationale flag set opens the dialog that points to the system
        // settings.
        answerStorage(share, false);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("暂不设置", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        settle();
        // Its negative button closes the dialog and finishes the screen.
        assertTrue(share.isFinishing());
    }

    @Test
    public void customerServiceShowsContactAndSavesQrCodeToGallery() throws Exception {
        loginAs("13800000001", true);
        ContactCsActivity cs = start(ContactCsActivity.class, new Intent());
        answerStorage(cs, true);
        // The contact details come from the server, so the test waits for the nickname to be
        // filled in.
        idleUntil(() -> text(cs.getWindow().getDecorView(), R.id.tv_cs_nick).length() > 0);
        assertEquals("创客小助手", text(cs.getWindow().getDecorView(), R.id.tv_cs_nick));
        assertEquals("微信号：ck_helper01  电话：400-800-0001", text(cs.getWindow().getDecorView(), R.id.tv_cs_location));

        cs.findViewById(R.id.btn_save_cs_qcode).performClick();
        // Tapping save starts DownImageService with the QR code image URL from the server, taken
        // from the intent's imgUrl extra.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DownImageService.class.getName(), service.getComponent().getClassName());
        assertEquals(server.baseUrl().replace("api/", "img/cs-qr.png"), service.getStringExtra("imgUrl"));
        // Robolectric only records started services, so the test builds the service from the
        // recorded intent and runs one start command itself.
        Robolectric.buildService(DownImageService.class, service).create().startCommand(0, 1);
        idleUntil(() -> gallerySize() == 1);
    }

    /**
     * Its annotated methods are private, so EasyPermissions must find them by their request code
     * and call them through reflection.
     */
    static class Receiver implements EasyPermissions.PermissionCallbacks {
        String log = "";

        @PermissionRequest(124)
        private void storage() {
            log += "ran124;";
        }

        @PermissionRequest(125)
        private void other() {
            log += "ran125;";
        }

        public void onPermissionsGranted(int code, List<String> perms) {
            log += "granted" + code + perms + ";";
        }

        public void onPermissionsDenied(int code, List<String> perms) {
            log += "denied" + code + perms + ";";
        }

        public void onRequestPermissionsResult(int code, String[] perms, int[] results) {
        }
    }

    @Test
    public void easyPermissionsSplitsResultsAndRunsTheAnnotatedMethodOnlyWhenAllGranted() {
        int g = PackageManager.PERMISSION_GRANTED, d = PackageManager.PERMISSION_DENIED;
        String w = STORAGE[0], r = STORAGE[1];
        // Four cases are checked. All granted reports the granted list and runs the 124 method. A
        // mix reports a separate granted list and denied list and runs nothing. All denied reports
        // only the denied list. Empty arrays call no hook at all.
        int[][] results = {{g, g}, {g, d}, {d, d}, {}};
        String[] logs = {"granted124[" + w + ", " + r + "];ran124;", "granted124[" + w + "];denied124[" + r + "];",
                "denied124[" + w + ", " + r + "];", ""};
        for (int i = 0; i < results.length; i++) {
            Receiver receiver = new Receiver();
            // The first three cases pass both permissions and the last passes none, to match its
            // empty result array.
            EasyPermissions.onRequestPermissionsResult(124, i < 3 ? STORAGE : new String[0], results[i], receiver);
            assertEquals(logs[i], receiver.log);
        }
    }

    @Test
    public void storageIsAskedOnlyWhenMissingWithTheRationaleAfterARefusal() throws Exception {
        loginAs("13800000001", true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // When the permissions are already granted, the screen makes no request.
        assertNull(shadowOf(start(ShareActivity.class, new Intent())).getLastRequestedPermission());

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(STORAGE);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], true);
        ContactCsActivity cs = start(ContactCsActivity.class, new Intent());
        // After an earlier refusal, the rationale dialog comes first and no request has been made
        // yet.
        assertNull(shadowOf(cs).getLastRequestedPermission());
        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(cs.getString(R.string.apply_permission), ((TextView) rationale.findViewById(android.R.id.message)).getText().toString());
        rationale.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        // Its positive button sends the request, which is then refused to reach the settings
        // dialog.
        answerStorage(cs, false);
        AlertDialog settings = (AlertDialog) ShadowDialog.getLatestDialog();
        settings.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        Intent open = nextStarted();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, open.getAction());
        assertEquals("package:" + cs.getPackageName(), open.getDataString());
        // The settings button opens this app's details page in the system settings and leaves the
        // screen open.
        assertFalse(cs.isFinishing());
    }
}
