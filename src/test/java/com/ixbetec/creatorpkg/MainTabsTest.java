/*
 * Checks the tab gate of MainActivity: before the user's order is paid only the center tab can
 * show and each other tab answers with a toast. After payment, picked up by starting
 * FirstPageActivity, every tab opens its own fragment and a scheme link with a tabId query picks
 * the tab. assertShown judges a tab by its checked radio button together with the last visible
 * fragment.
 */
package com.ixbetec.creatorpkg;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v4.app.Fragment;
import android.widget.RadioButton;

import com.ixbetec.creatorpkg.ui.MainActivity;
import com.ixbetec.creatorpkg.ui.fragment.Fragment_Cart;
import com.ixbetec.creatorpkg.ui.fragment.Fragment_Center;
import com.ixbetec.creatorpkg.ui.fragment.Fragment_Home;
import com.ixbetec.creatorpkg.ui.fragment.Fragment_Me;
import com.ixbetec.creatorpkg.ui.home.FirstPageActivity;
import com.ixbetec.creatorpkg.util.WeChatShare;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MainTabsTest extends ShopTestBase {

    private static final String USER = "13800000001";

    @Test
    public void onlyCenterTabUntilOrderPaidThenSchemeLinkSelectsTab() throws Exception {
        loginAs(USER, false);
        MainActivity main = start(MainActivity.class, new Intent());
        settle();
        assertShown(main, R.id.rb_center, Fragment_Center.class);
        // Each blocked tab must add exactly one toast, counted before and after the click, and
        // must leave the center tab checked and shown.
        for (int tab : new int[]{R.id.rb_home, R.id.rb_cart, R.id.rb_me}) {
            int toasts = ShadowToast.shownToastCount();
            main.findViewById(tab).performClick();
            settle();
            assertEquals(toasts + 1, ShadowToast.shownToastCount());
            assertEquals("\u8bf7\u8d2d\u4e70\u521b\u5ba2\u5305\uff0c\u5347\u7ea7\u4e3a\u9ec4\u91d1\u521b\u5ba2", lastToast());
            assertShown(main, R.id.rb_center, Fragment_Center.class);
        }

        server.markOrderPaid(USER);
        cache().put("readGuide", "true");
        // Starting FirstPageActivity once the order is paid is what rewrites the cached check flag
        // to true; the fresh MainActivity then opens on the me tab.
        start(FirstPageActivity.class, new Intent());
        idleUntil(() -> cache().getString("check").equals("true"));
        main = start(MainActivity.class, new Intent());
        settle();
        assertShown(main, R.id.rb_me, Fragment_Me.class);
        main.findViewById(R.id.rb_home).performClick();
        settle();
        assertShown(main, R.id.rb_home, Fragment_Home.class);
        main.findViewById(R.id.rb_cart).performClick();
        settle();
        assertShown(main, R.id.rb_cart, Fragment_Cart.class);
        main.findViewById(R.id.rb_me).performClick();
        settle();
        assertShown(main, R.id.rb_me, Fragment_Me.class);

        // The link goes out as an intent, is resolved to MainActivity, and is fed into a fresh
        // MainActivity; tabId 2 must select the cart tab and tabId 0 the home tab.
        WeChatShare.openSchemeUrl(main, main.getString(R.string.main), "tabId", "2");
        Intent link = nextStarted();
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
        assertEquals(MainActivity.class.getName(), target.activityInfo.name);
        main = start(MainActivity.class, link);
        settle();
        assertShown(main, R.id.rb_cart, Fragment_Cart.class);

        WeChatShare.openSchemeUrl(main, main.getString(R.string.main), "tabId", "0");
        main = start(MainActivity.class, nextStarted());
        settle();
        assertShown(main, R.id.rb_home, Fragment_Home.class);
    }

    private static void assertShown(MainActivity main, int tab, Class<?> fragment) {
        assertTrue(((RadioButton) main.findViewById(tab)).isChecked());
        List<Class<?>> visible = new ArrayList<>();
        // Only visible fragments count, and the last of them in the manager's order must be the
        // expected class; with none visible, get(-1) throws and the test fails.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) {
                visible.add(f.getClass());
            }
        }
        assertEquals(fragment, visible.get(visible.size() - 1));
    }
}
