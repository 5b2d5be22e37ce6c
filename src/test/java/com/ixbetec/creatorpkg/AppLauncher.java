/*
 * Walks up to five screens, starting from FirstPageActivity. Each is created, started and resumed
 * with Robolectric, its visible texts are printed, the main looper runs three simulated seconds
 * further, and the next activity it started becomes the next screen. The walk ends early when none
 * was started.
 */
package com.ixbetec.creatorpkg;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixbetec.creatorpkg.ui.home.FirstPageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app's launcher activity under Robolectric against the server stand-in and prints each
 * screen it reaches with the texts it shows. Run by the README's start command, not by the tests.
 */
public class AppLauncher extends ShopTestBase {

    @Test
    public void run() throws Exception {
        System.out.println("server stand-in at " + server.baseUrl());
        Intent intent = new Intent(Intent.ACTION_MAIN);
        Class<? extends Activity> screen = FirstPageActivity.class;
        for (int step = 0; step < 5 && screen != null; step++) {
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            settle();
            System.out.println("== screen: " + screen.getSimpleName());
            print(activity.getWindow().getDecorView());
            // Lets messages posted with a delay of up to three seconds run before checking for a
            // started activity.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            settle();
            intent = nextStarted();
            // The intent must name a component, and the class named there is loaded and must be an
            // Activity.
            screen = intent == null ? null : Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        }
        System.out.println("== no further screen");
    }

    private static void print(View view) {
        // A view that is INVISIBLE or GONE is skipped along with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        } else if (!(view instanceof ViewGroup)) {
            System.out.println("   " + view.getClass().getSimpleName());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
