/*
 * Tests the splash screen's routing and the guide pager. The splash stores the "check" value from
 * the server: false with no login, true for a paid user. After three seconds of main looper time
 * it starts the guide on a first run, or the main screen once readGuide is cached. The guide test
 * swipes through three pages with synthetic touch events. It checks that the dot indicator follows
 * the page and that entering the app stores readGuide.
 */
package com.ixbetec.creatorpkg;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixbetec.creatorpkg.ui.MainActivity;
import com.ixbetec.creatorpkg.ui.home.FirstPageActivity;
import com.ixbetec.creatorpkg.ui.home.GuideActivity;

import org.junit.Test;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends ShopTestBase {

    @Test
    public void firstRunOpensGuideAfterThreeSeconds() throws Exception {
        FirstPageActivity splash = start(FirstPageActivity.class, new Intent());
        idleUntil(() -> !cache().getString("check").isEmpty());
        // With no token cached, the server's answer is stored as "false".
        assertEquals("false", cache().getString("check"));

        // Nothing has started after 2.9 s, and the guide has started after 3.1 s, so the delay
        // lies between the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertEquals(null, nextStarted());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(GuideActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(true, splash.isFinishing());
    }

    @Test
    public void laterRunStoresPaidCheckAndOpensMainScreen() throws Exception {
        server.markOrderPaid("13800000001");
        cache().put("user_token", server.tokenFor("13800000001"));
        // Having read the guide sends the splash to the main screen instead.
        cache().put("readGuide", "true");
        start(FirstPageActivity.class, new Intent());
        idleUntil(() -> !cache().getString("check").isEmpty());
        assertEquals("true", cache().getString("check"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void guideDotFollowsPageAndEnterStoresReadGuide() throws Exception {
        GuideActivity guide = start(GuideActivity.class, new Intent());
        ViewGroup dots = guide.findViewById(R.id.guideGroup);
        assertEquals(3, dots.getChildCount());
        ViewPager pager = guide.findViewById(R.id.vp_introduce);
        for (int page = 0; page < 3; page++) {
            // Page 0 is showing at start; each later page is reached with one swipe.
            if (page > 0) swipeLeft(pager);
            ImageView image = pager.getChildAt(page).findViewById(R.id.vp_img);
            // Each page's image loads on another thread, so the test idles until it is set.
            idleUntil(() -> image.getDrawable() != null);
            for (int i = 0; i < 3; i++) {
                // Only the dot at the current page's index is selected.
                assertEquals(i == page, dots.getChildAt(i).isSelected());
            }
        }

        guide.findViewById(R.id.btn_enter_home).performClick();
        assertEquals("true", cache().getString("readGuide"));
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    private void swipeLeft(ViewPager pager) throws Exception {
        // The finger goes down at x=300, moves left in 20 px steps to x=20, and lifts at x=20.
        // Event times rise with the distance moved, from t+20 at x=280 to t+300 at the lift, so
        // the pager sees a 280 px fling over 300 ms and turns one page.
        long t = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 200, 0));
        for (int x = 280; x >= 20; x -= 20) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 300 - x, MotionEvent.ACTION_MOVE, x, 200, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 20, 200, 0));
        // Idles a full second of looper time so that the page scroll finishes before the next
        // check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
