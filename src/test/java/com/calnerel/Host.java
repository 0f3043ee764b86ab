package com.calnerel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.calnerel.main.AppState;
import com.calnerel.main.InterstitialAds;
import com.calnerel.main.NativeAdLoader;
import com.calnerel.main.SplashActivity;
import com.calnerel.service.MLPlayService;
import com.calnerel.service.PlaybackService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The host's part under Robolectric: the backend stand-in, the bound player service, launching
 * the screens the app starts, and a fresh process state for each test.
 */
public final class Host {

    /** Tests leave this listed server closed, so a dead server can be tried. */
    public static final int DEAD_PORT = 18084;

    /** The player service of the last start. */
    public static MLPlayService playService;

    /**
     * Lets newIntent reach the controller of a launched screen; reset clears it.
     */
    private static final Map<Activity, ActivityController<? extends Activity>> CONTROLLERS = new HashMap<>();

    private Host() {
    }

    /** Starts stubs/server/backend.py on the given ports, once per JVM. */
    public static synchronized void startBackend(int... ports) throws Exception {
        // A system property marks the start for the whole JVM, so later calls with other ports do
        // nothing.
        if (System.getProperty("backend.started") != null) return;
        List<String> command = new ArrayList<>(List.of("python3", "stubs/server/backend.py"));
        for (int port : ports) command.add(String.valueOf(port));
        Process process = new ProcessBuilder(command).redirectErrorStream(true)
                .redirectOutput(new File("target/backend.log")).start();
        // The backend process ends with the JVM.
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        for (int tries = 0; ; tries++) {
            // Only the first port is polled: 102 tries 100 ms apart, about 10 s, unless the
            // process exits first.
            try (Socket socket = new Socket("127.0.0.1", ports[0])) {
                break;
            } catch (IOException e) {
                if (tries > 100 || !process.isAlive()) throw new IllegalStateException("backend did not start", e);
                Thread.sleep(100);
            }
        }
        // Set only after the first port answers; a failed start throws and leaves it unset.
        System.setProperty("backend.started", "yes");
    }

    /** The servers of the bundled list but DEAD_PORT. */
    public static void startTestBackend() throws Exception {
        // The list skips 18084, DEAD_PORT.
        startBackend(18080, 18081, 18082, 18083, 18085, 18086, 18087);
    }

    /** A new process's state: fresh singletons, as the application sets them up. */
    public static Application reset() throws Exception {
        // Clears each singleton's static field named instance, so its getInstance builds a new
        // one.
        for (Class<?> type : new Class<?>[]{AppState.class, InterstitialAds.class, PlaybackService.class}) {
            Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        // Ads loaded by an earlier test would otherwise still count.
        NativeAdLoader.NativeAdHelper.getLoadedAds().clear();
        CONTROLLERS.clear();
        Application app = RuntimeEnvironment.getApplication();
        // Running onCreate again sets up the fresh singletons as at process start.
        app.onCreate();
        return app;
    }

    /** Creates MLPlayService as the system would and hands its binder to bindService calls. */
    public static void bindPlayService() {
        playService = Robolectric.setupService(MLPlayService.class);
        Application app = RuntimeEnvironment.getApplication();
        // From now on every bindService to MLPlayService gets this service's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MLPlayService.class), playService.onBind(null));
    }

    /**
     * Starts the app: splash loads the playlist, waits out its countdown and the interstitial,
     * then the screen it opens is launched.
     */
    public static Activity startApp() throws Exception {
        bindPlayService();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        await(() -> AppState.getInstance().playlistLoaded);
        // 4 s of app time for the splash countdown.
        pass(Duration.ofSeconds(4));
        await(() -> shadowOf(splash).peekNextStartedActivity() != null);
        // The splash must finish itself once it starts the next screen.
        if (!splash.isFinishing()) throw new AssertionError("splash stays");
        return follow(splash);
    }

    /** Runs the main looper until the condition holds, letting background work finish. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // A 20 s real-time limit. Each round idles the main looper, then sleeps 20 ms so other
        // threads can post.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }

    /** Lets the app's clock pass. */
    public static void pass(Duration time) {
        // Moves the looper's clock forward, running the tasks that fall due within that time.
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    /** Launches the activity that the screen started, as the system would. */
    public static Activity follow(Activity screen) throws Exception {
        Intent next = shadowOf(screen).getNextStartedActivity();
        if (next == null) throw new AssertionError(screen.getLocalClassName() + " started no screen");
        return launch(next);
    }

    public static Activity launch(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup takes the screen through create, start and resume.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        CONTROLLERS.put(controller.get(), controller);
        return controller.get();
    }

    /** Hands an intent to a running single-task screen, as the system would. */
    public static void newIntent(Activity screen, Intent intent) {
        // Known only for screens opened by launch since the last reset.
        CONTROLLERS.get(screen).newIntent(intent);
    }
}
