package com.calmera.anycurrencyconverter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calmera.DataModel.CountryDefaults;
import com.calmera.DataModel.DatabaseHelperFactory;
import com.calmera.anycurrencyconverter.service.DownloadService;
import com.calmera.anycurrencyconverter.ui.activities.GetStartedActivity;
import com.calmera.anycurrencyconverter.ui.activities.MainActivity;
import com.calmera.anycurrencyconverter.ui.activities.SplashActivity;
import com.calmera.server.RatesServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.Callable;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Plays the device and the user around the phone app under Robolectric, its host here. */
public final class Phone {

    /** The key prefix APIClient signs with; the rates server is given the same. */
    public static final String KEY_PREFIX = "API_KEY_PREFIX_PLACEHOLDER";

    private Phone() {
    }

    /**
     * Forgets the database helper and the parsed codes.json that an earlier test in this JVM left
     * in the app's singletons; each test has a new application and database.
     */
    public static void reset() {
        OpenHelperManager.setHelper(null);
        DatabaseHelperFactory.releaseHelper();
        CountryDefaults.resetSharedInstance();
    }

    /** Starts the rates server on a free loopback port and points APIClient at it. */
    public static RatesServer startRates(String ratesFile) throws IOException {
        RatesServer server = new RatesServer(0, new File(ratesFile), KEY_PREFIX).start();
        System.setProperty("currency.api.url", server.url());
        return server;
    }

    /** Runs the service that App.onCreate asked for, as the system would, until it stops. */
    public static void runDownloadService() throws Exception {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        DownloadService service = Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1).get();
        waitFor(() -> shadowOf(service).isStoppedBySelf());
    }

    /** Lets the main thread run, 50 ms of its clock a step, until the condition holds (20 s at most). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    /** Waits for the activity to start another one and returns that intent. */
    public static Intent nextStarted(Activity activity) throws Exception {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Starts the app at its launcher, SplashActivity, and follows it to MainActivity; a new user
     * passes the onboarding screen on the way.
     */
    public static MainActivity launch() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, nextStarted(splash)).setup();
        Intent next = shadowOf(main.get()).peekNextStartedActivity();
        if (next != null && GetStartedActivity.class.getName().equals(next.getComponent().getClassName())) {
            shadowOf(main.get()).getNextStartedActivity();
            // The onboarding intent clears the task, so this first main screen goes away.
            main.pause().stop().destroy();
            Activity getStarted = Robolectric.buildActivity(GetStartedActivity.class, next).setup().get();
            getStarted.findViewById(R.id.get_started_button).performClick();
            main = Robolectric.buildActivity(MainActivity.class, nextStarted(getStarted)).setup();
        }
        // The main screen refreshes the rates when it resumes; its answer is awaited.
        SwipeRefreshLayout refresh = main.get().findViewById(R.id.swipeContainer);
        waitFor(() -> !refresh.isRefreshing());
        return main.get();
    }

    /** The texts the screen shows, one line each, in view order. */
    public static String screenText(View view) {
        StringBuilder text = new StringBuilder();
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                text.append(((TextView) view).getText()).append('\n');
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    text.append(screenText(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return text.toString();
    }

    /** Saves what the view shows as a PNG file. */
    public static void screenshot(View view, File file) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
    }
}
