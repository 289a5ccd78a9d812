package com.calmera.anycurrencyconverter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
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
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import hotchemi.android.rate.AppRate;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Plays the device and the user around the phone app under Robolectric, its host here. As a test
 * rule it gives each test a fresh app, a data layer folder of its own and the rates server
 * stand-in serving rates.txt.
 */
public final class Phone extends ExternalResource {

    /** The key prefix APIClient signs with; the rates server is given the same. */
    public static final String KEY_PREFIX = "API_KEY_PREFIX_PLACEHOLDER";
    public static final String RATES = "src/test/resources/rates/rates.txt";

    public RatesServer server;

    @Override
    protected void before() throws Throwable {
        reset();
        System.setProperty("wearable.data.dir", Files.createTempDirectory("wearable-data").toString());
        server = startRates(RATES);
    }

    @Override
    protected void after() {
        server.stop();
        System.clearProperty("wearable.data.dir");
    }

    /** Serves another rates file from now on. */
    public void serve(String ratesFile) throws IOException {
        server.stop();
        server = startRates(ratesFile);
    }

    /**
     * Forgets the database helper, the parsed codes.json and the rate prompt that an earlier test
     * in this JVM left in the app's singletons; each test has a new application and database.
     */
    public static void reset() throws Exception {
        OpenHelperManager.setHelper(null);
        DatabaseHelperFactory.releaseHelper();
        CountryDefaults.resetSharedInstance();
        Field singleton = AppRate.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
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

    /** Adds the currencies to the favorites through the search screen, as a user does. */
    public static void addFavorites(MainActivity activity, String... codes) throws Exception {
        TextView title = activity.findViewById(R.id.title_text);
        for (String code : codes) {
            title.requestFocus();
            // Robolectric's activity reports the focused view only when told (removeFocus asks).
            shadowOf(activity).setCurrentFocus(title);
            title.setText(code);
            waitFor(() -> row(activity, code) != null);
            row(activity, code).findViewById(R.id.add_btn).performClick();
            activity.findViewById(R.id.cancel_button).performClick();
        }
        waitFor(() -> ((RecyclerView) activity.findViewById(R.id.list)).getChildCount() > codes.length);
    }

    /**
     * A finger taps the middle of the view, holding it down for hold ms, through the window as a
     * user's tap arrives: a view drawn over it (a placeholder icon's word) must let it through.
     */
    public static void tap(View view, long hold) {
        // The screen draws its next frame first, so the view stands where the user sees it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(hold));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row of the list on screen that shows just this code, or null. */
    public static View row(Activity activity, String code) {
        RecyclerView list = activity.findViewById(R.id.list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (code.equals(((TextView) list.getChildAt(i).findViewById(R.id.code)).getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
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
