package com.calmera.anycurrencyconverter;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.calmera.anycurrencyconverter.ui.activities.MainActivity;
import com.calmera.server.RatesServer;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Starts the phone app under Robolectric, its host here, as a user does: the rates server from
 * stubs/ serves the rates file given by -Drates.file, the app starts, its download service runs,
 * SplashActivity leads to MainActivity; -Dfavorites=USD,EUR,... adds those currencies through the
 * search screen as a user does (the app syncs them to the watch). Prints what the screen shows and
 * saves screenshots under target/ (with favorites, one with the keyboard up for the first row).
 * Run by the README's start command, not by the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhoneStart {

    @Test
    public void start() throws Exception {
        RatesServer server = Phone.startRates(System.getProperty("rates.file", "src/test/resources/rates/rates.txt"));
        try {
            Phone.runDownloadService();
            MainActivity activity = Phone.launch();
            String favorites = System.getProperty("favorites", "");
            if (!favorites.isEmpty()) {
                Phone.addFavorites(activity, favorites.split(","));
            }
            View screen = activity.getWindow().getDecorView();
            System.out.println("--- MainActivity shows:\n" + Phone.screenText(activity.findViewById(R.id.content_frame).getRootView()));
            Phone.screenshot(screen, new File("target/phone-start.png"));
            if (!favorites.isEmpty()) {
                ((RecyclerView) activity.findViewById(R.id.list)).getChildAt(0).performClick();
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
                Phone.screenshot(screen, new File("target/phone-start-keyboard.png"));
                activity.findViewById(R.id.hideKeyboardButton).performClick();
            }
            activity.findViewById(R.id.menu_imageView).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            Phone.screenshot(screen, new File("target/phone-start-drawer.png"));
            System.out.println("--- Screenshots: target/phone-start.png, target/phone-start-drawer.png"
                    + (favorites.isEmpty() ? "" : ", target/phone-start-keyboard.png"));
        } finally {
            server.stop();
        }
    }
}
