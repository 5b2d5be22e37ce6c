package com.ixbetec.creatorpkg;

import android.content.Intent;
import android.os.Looper;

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
        assertEquals("false", cache().getString("check"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertEquals(null, nextStarted());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(GuideActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(true, splash.isFinishing());
    }
}
