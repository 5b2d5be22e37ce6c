package com.ixbetec.creatorpkg;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ixbetec.creatorpkg.app.AppConfig;
import com.ixbetec.creatorpkg.component.CacheManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

import shopserver.ShopServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against the server stand-in, with the main looper driven as on a phone.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTestBase {

    protected ShopServer server;

    @Before
    public void startServer() {
        // Retrofit and OkHttp take their Android platform (callbacks on the main looper) only on Dalvik.
        System.setProperty("java.vm.name", "Dalvik");
        server = ShopServer.start();
        // Publishes the server address under creatorpkg.baseUrl before any screen starts.
        System.setProperty("creatorpkg.baseUrl", server.baseUrl());
        // Request counts start from 0 in each test; the assertions of exactly 0 or 1 requests
        // depend on it.
        server.reset();
        // The cache lives on disk and CacheManager is shared, so it is wiped to keep tokens and
        // beans from carrying over between tests.
        deleteTree(new File(AppConfig.cacheDir));
    }

    /**
     * Children go first, because a directory deletes only once it is empty. A missing path does
     * nothing, and failed deletes are ignored.
     */
    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }

    protected CacheManager cache() {
        return CacheManager.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Logs a seed user in the way the login screen leaves it: token and check stored. */
    protected void loginAs(String phone, boolean paid) {
        if (paid) {
            server.markOrderPaid(phone);
        }
        // Stored without a lifetime, unlike the login bean.
        cache().put("user_token", server.tokenFor(phone));
        cache().put("check", String.valueOf(paid));
    }

    /** Idles the main looper until the condition holds, as responses arrive on other threads. */
    protected void idleUntil(Callable<Boolean> condition) throws Exception {
        // The deadline is 10 s of wall-clock time.
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling before the check lets a condition already met by posted work return without
            // sleeping.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("condition not met in time");
            }
            // Gives network threads time to post their callbacks to the main looper.
            Thread.sleep(10);
        }
    }

    /** Lets pending requests finish: idles until nothing has arrived for a while. */
    protected void settle() throws Exception {
        // About 300 ms of idling in 10 ms steps, with no condition checked.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    protected <T extends Activity> T start(Class<T> clazz, Intent intent) {
        // setup drives the screen through create, start and resume, so its first requests are
        // already under way.
        return Robolectric.buildActivity(clazz, intent).setup().get();
    }

    protected Intent nextStarted() {
        // Each call takes one intent off the queue, and it returns null when none is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    protected String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
