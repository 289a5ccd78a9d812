/*
 * Walks the first start. Splash starts MainActivity, which starts GetStartedActivity on a fresh
 * install. Tapping its button stores the shown flag, finishes it and starts MainActivity again.
 * That later main screen is checked through the rate library's launch counter in its own
 * preferences file: the counter is still 0 after nine seconds on the looper's clock and 1 after
 * ten, and no further activity starts.
 */
package com.calmera.anycurrencyconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.calmera.anycurrencyconverter.ui.activities.GetStartedActivity;
import com.calmera.anycurrencyconverter.ui.activities.MainActivity;
import com.calmera.anycurrencyconverter.ui.activities.SplashActivity;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J3: the onboarding screen on the first start; later starts go on to the rate prompt's monitor. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {

    @Rule
    public final Phone phone = new Phone();

    @Test
    public void firstStartShowsOnboardingOnceAndLaterStartsMonitorTheRatePrompt() throws Exception {
        // The service must have stopped before any screen opens.
        Phone.runDownloadService();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        MainActivity first = Robolectric.buildActivity(MainActivity.class, Phone.nextStarted(splash)).setup().get();
        Intent onboarding = Phone.nextStarted(first);
        assertEquals(GetStartedActivity.class.getName(), onboarding.getComponent().getClassName());

        Activity getStarted = Robolectric.buildActivity(GetStartedActivity.class, onboarding).setup().get();
        getStarted.findViewById(R.id.get_started_button).performClick();
        // The flag is stored in the default shared preferences.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(getStarted).getBoolean("isGetStartedShowed", false));
        assertTrue(getStarted.isFinishing());
        Intent back = Phone.nextStarted(getStarted);
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());

        MainActivity later = Robolectric.buildActivity(MainActivity.class, back).setup().get();
        // Reading after nine seconds and again after one more shows that the launch is counted
        // with a delay, not at start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertEquals(0, launchTimes(later));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, launchTimes(later));
        // No activity follows, so onboarding is not shown again.
        assertNull(shadowOf(later).getNextStartedActivity());
    }

    private static int launchTimes(Activity activity) {
        // Reads 0 while the library has not written the key.
        return activity.getSharedPreferences("android_rate_pref_file", 0).getInt("android_rate_launch_times", 0);
    }
}
