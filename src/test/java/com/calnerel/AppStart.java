package com.calnerel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.calnerel.main.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * The start: the backend stand-in on every listed server, then the launcher activity under
 * Robolectric as the host. The clock runs until the app settles, and each screen it reaches is
 * printed with its visible texts. Run by the README's start command, not by the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class AppStart {

    @Test
    public void start() throws Exception {
        // All eight listed servers, DEAD_PORT included. If the backend was already started in this
        // JVM, the ports of that start stay.
        Host.startBackend(18080, 18081, 18082, 18083, 18084, 18085, 18086, 18087);
        // Bound before the splash is built, so its bindService finds the service.
        Host.bindPlayService();
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        while (screen != null) {
            Intent next = settle(screen);
            print(screen);
            // Each screen is printed after it settles; a screen that starts no other ends the run.
            screen = next == null ? null : Host.launch(next);
        }
    }

    /** Runs the clock in small steps for up to 10 s, or until the screen starts another. */
    private static Intent settle(Activity screen) throws InterruptedException {
        // 100 steps of 100 ms make 10 s of app time; the 20 ms sleep gives background threads real
        // time to post.
        for (int step = 0; step < 100; step++) {
            Host.pass(Duration.ofMillis(100));
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null) return next;
            Thread.sleep(20);
        }
        return null;
    }

    private static void print(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName() + (screen.isFinishing() ? " (finished)" : ""));
        printTexts(screen.getWindow().getDecorView());
    }

    private static void printTexts(View view) {
        // Hidden views and everything under them are left out.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        // Rows are made through the adapter, so every row is printed, not only those laid out.
        if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                printTexts(list.getAdapter().getView(i, null, list));
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
