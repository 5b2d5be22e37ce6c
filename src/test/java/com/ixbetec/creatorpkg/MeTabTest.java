/*
 * Logs in and checks the me tab of MainActivity: the profile texts loaded from the test server,
 * copying the invite code, the two h5 links built from the API base URL, and the four rows that
 * each open their own screen.
 */
package com.ixbetec.creatorpkg;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.ixbetec.creatorpkg.ui.MainActivity;
import com.ixbetec.creatorpkg.ui.setting.AboutCpgActivity;
import com.ixbetec.creatorpkg.ui.setting.ContactCsActivity;
import com.ixbetec.creatorpkg.ui.setting.ShareActivity;
import com.ixbetec.creatorpkg.ui.withdraw.WalletActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class MeTabTest extends ShopTestBase {

    @Test
    public void meTabShowsMyPageAndOpensItsLinksAndRows() throws Exception {
        loginAs("13800000001", true);
        MainActivity main = start(MainActivity.class, new Intent());
        View root = main.getWindow().getDecorView();
        // The profile arrives asynchronously, so the asserts wait until the nickname has been
        // filled.
        idleUntil(() -> text(root, R.id.tv_me_nick).length() > 0);
        assertEquals("林小创", text(root, R.id.tv_me_nick));
        assertEquals("邀请码：CK1001", text(root, R.id.tv_me_invite));
        assertEquals("568\n余额（元）", text(root, R.id.tv_me_fund));

        root.findViewById(R.id.tv_me_invite).performClick();
        ClipboardManager clip = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        // Only the bare code goes to the clipboard, not the label shown in front of it.
        assertEquals("CK1001", clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("邀请码已复制", lastToast());

        root.findViewById(R.id.tv_me_fund).performClick();
        // The h5 address is the API base with its api/ segment swapped, so a base ending in /api/
        // gives one ending in /h5/my/myFund.
        assertEquals(server.baseUrl().replace("api/", "h5/my/myFund"), nextStarted().getDataString());
        root.findViewById(R.id.tv_me_team).performClick();
        assertEquals(server.baseUrl().replace("api/", "h5/my/myTeam"), nextStarted().getDataString());

        int[] rows = {R.id.tv_me_wallet, R.id.tv_me_share, R.id.tv_me_cs, R.id.tv_me_about};
        Class<?>[] screens = {WalletActivity.class, ShareActivity.class, ContactCsActivity.class, AboutCpgActivity.class};
        // Rows and screens are parallel arrays: the row at index i must open the screen at index
        // i.
        for (int i = 0; i < rows.length; i++) {
            root.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
        }
    }
}
