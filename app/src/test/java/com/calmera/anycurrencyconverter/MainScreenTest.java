/*
 * Tests the main screen's row gestures, drawer menu, ad area, welcome dialogs and text fitting.
 * Each test launches through Phone, acts through the views and checks both the screen and the
 * favorites the currency DAO returns, which favorites() renders as code, star and index. Gestures
 * are raw MotionEvents dispatched to the RecyclerView, with the main looper's clock advanced
 * between events. The drawer helper redraws the window at each wait step so the drawer's slide can
 * progress.
 */
package com.calmera.anycurrencyconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.calmera.DataModel.Currency;
import com.calmera.DataModel.DatabaseHelperFactory;
import com.calmera.anycurrencyconverter.ui.activities.MainActivity;
import com.calmera.anycurrencyconverter.ui.fragments.FavoriteCurrencyFragment;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** J7 row gestures, J9 menu, J10 purchases and ads, J13 welcome dialog, J16 RealTextView. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * JUnit runs this rule before each test, giving each test a new app, database and rates
     * server.
     */
    @Rule
    public final Phone phone = new Phone();

    private MainActivity activity;

    private void launch() throws Exception {
        Phone.runDownloadService();
        activity = Phone.launch();
    }

    private RecyclerView list() {
        return activity.findViewById(R.id.list);
    }

    /** Waits for the list to show the currency's row. */
    private static View row(RecyclerView list, String code) throws Exception {
        // A one-element array lets the lambda store the match. The loop keeps the last row whose
        // code text starts with the code, so "EUR" also matches a row reading "EUR / -2.36 % ".
        View[] row = new View[1];
        Phone.waitFor(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView text = list.getChildAt(i).findViewById(R.id.code);
                if (text != null && text.getText().toString().startsWith(code)) {
                    row[0] = list.getChildAt(i);
                }
            }
            return row[0] != null;
        });
        return row[0];
    }

    /** Opens the drawer from the menu icon (it slides as the screen draws), taps the entry. */
    private Intent choose(int entry) throws Exception {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        ListView menu = activity.findViewById(R.id.left_drawer);
        View screen = drawer.getRootView();
        // The canvas matches the root view's size, so each draw covers the whole window.
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        Phone.tap(activity.findViewById(R.id.menu_imageView), 50);
        Phone.waitFor(() -> {
            screen.draw(canvas);
            return drawer.isDrawerOpen(menu);
        });
        // The entry index is passed as both the position and the id.
        menu.performItemClick(menu.getChildAt(entry), entry, entry);
        Phone.waitFor(() -> {
            screen.draw(canvas);
            return !drawer.isDrawerOpen(menu);
        });
        // Returns the next started activity's intent and removes it from the queue; the result is
        // null when the entry only changes the screen in place.
        return shadowOf(activity).getNextStartedActivity();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A finger goes down on the row, holds, moves by dx, dy in ten steps and lifts. */
    private static void touch(RecyclerView list, View row, float dx, float dy, long hold) {
        // All events share the down time. Each move goes a tenth of the way, 16 ms apart: with dy
        // = 200 the fifth move is at y + 100.
        long down = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // The drag test holds 700 ms before moving, to get a long press; swipes pass 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(hold));
        for (int i = 1; i <= 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        // One second after the lift lets the row settle and the follow-up work run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The favorites in order: code, a star on the common one, stored index. */
    private static String favorites() throws Exception {
        // For example "CHF*0 EUR1 GBP2 ", in the DAO's order and with a trailing space.
        StringBuilder text = new StringBuilder();
        for (Currency currency : DatabaseHelperFactory.getHelper().getCurrencyDAO().getFavoriteCurrencies()) {
            text.append(currency.code).append(currency.isCommon() ? "*" : "").append(currency.index()).append(' ');
        }
        return text.toString();
    }

    @Test
    public void swipesAndLongPressDragChangeTheFavorites() throws Exception {
        launch();
        Phone.addFavorites(activity, "CHF", "EUR", "GBP");
        RecyclerView list = list();
        assertEquals("CHF*0 EUR1 GBP2 ", favorites());
        // Dragged two rows down, EUR passes GBP; the footer takes no row.
        View eur = row(list, "EUR");
        // After a 700 ms hold, EUR is dragged down by twice its row height.
        touch(list, eur, 0, 2 * eur.getHeight(), 700);
        assertEquals("CHF*0 GBP1 EUR2 ", favorites());

        // A rightward swipe across 80% of the width stars GBP, and CHF loses its star.
        touch(list, row(list, "GBP"), 0.8f * list.getWidth(), 0, 0);
        assertEquals("CHF0 GBP*1 EUR2 ", favorites());
        // Changes less the starred one's: CHF -1.12 % and EUR -1.08 % against GBP's 1.28 %.
        assertEquals("CHF / -2.41 % ", codeText(list, "CHF"));
        assertEquals("EUR / -2.36 % ", codeText(list, "EUR"));

        // A leftward swipe removes GBP. The remaining indexes are not renumbered, so EUR keeps 2.
        touch(list, row(list, "GBP"), -0.8f * list.getWidth(), 0, 0);
        assertEquals("CHF*0 EUR2 ", favorites());
        // Two favorites plus the footer.
        assertEquals(2 + 1, list.getAdapter().getItemCount());
        // EUR's difference is now taken against CHF, which has its star back.
        assertEquals("EUR / 0.05 % ", codeText(list, "EUR"));
        // A favorite added after the removal still goes last.
        Phone.addFavorites(activity, "USD");
        assertEquals("CHF*0 EUR2 USD3 ", favorites());
    }

    /**
     * Waits for the row via row(), which matches on a prefix, so the percent suffix is included in
     * the returned text.
     */
    private static String codeText(RecyclerView list, String code) throws Exception {
        return ((TextView) row(list, code).findViewById(R.id.code)).getText().toString();
    }

    @Test
    public void drawerEntriesOpenAboutAndSendTheirIntents() throws Exception {
        launch();
        ListView menu = activity.findViewById(R.id.left_drawer);
        // The labels at the MainActivity index constants.
        assertEquals("About", menu.getAdapter().getItem(MainActivity.MENU_INDEX_ABOUT));
        assertEquals("Remove ads", menu.getAdapter().getItem(MainActivity.MENU_INDEX_REMOVE_ADS));

        // About opens in place: no activity starts, and the title changes.
        assertNull(choose(MainActivity.MENU_INDEX_ABOUT));
        assertEquals("About", text(R.id.title_text));
        assertEquals("Currency Converter", text(R.id.app_name_textview));
        assertEquals(activity.getString(R.string.about_desc), text(R.id.app_desc_textview));
        assertEquals("1.0", text(R.id.app_version_number_textview));
        assertEquals(activity.getString(R.string.about_content), text(R.id.app_content_textview));

        assertEquals("https://www.example.com/apps", choose(MainActivity.MENU_INDEX_MORE_APPS).getDataString());
        // The started intent carries the one it wraps under EXTRA_INTENT, the way a chooser intent
        // does.
        Intent share = choose(MainActivity.MENU_INDEX_SHARE_LINK).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(activity.getString(R.string.share_url), share.getStringExtra(Intent.EXTRA_TEXT));
        Intent mail = choose(MainActivity.MENU_INDEX_WRITE_TO_US).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("feedback@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("https://www.example.com/", choose(MainActivity.MENU_INDEX_WEBSITE).getDataString());

        // The list entry returns to the favorites, where the add view shows because none were
        // added.
        assertNull(choose(MainActivity.MENU_INDEX_LIST));
        assertEquals(FavoriteCurrencyFragment.class, activity.getFragmentManager().findFragmentById(R.id.content_frame).getClass());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.add_new_currency_view).getVisibility());
    }

    @Test
    @Config(qualifiers = "land")
    public void purchasesStayUnpaidAndTheAdAreaHidesInLandscapeWithTheKeyboardUp() throws Exception {
        // The device has the store's billing service, so the app asks billing and loads the banner.
        ResolveInfo billing = new ResolveInfo();
        // Registering a resolve info for the billing bind intent lets the package manager find the
        // service.
        billing.serviceInfo = new ServiceInfo();
        billing.serviceInfo.packageName = "com.android.vending";
        billing.serviceInfo.name = "InAppBillingService";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"), billing);
        launch();
        View ads = activity.findViewById(R.id.ad_layout);
        // The ad stand-in has no ad: the area shows, and the list keeps no gap for the banner.
        assertEquals(View.VISIBLE, ads.getVisibility());
        // The banner view sits inside the ad area.
        assertEquals(ads, activity.findViewById(R.id.adView).getParent());
        assertEquals(0, ((ViewGroup.MarginLayoutParams) activity.findViewById(R.id.content_frame).getLayoutParams()).bottomMargin);

        // No billing connection here: no store flow starts and nothing is bought.
        assertNull(choose(MainActivity.MENU_INDEX_REMOVE_ADS));
        assertNull(choose(MainActivity.MENU_INDEX_RESTORE_PURCHASES));
        assertEquals(View.VISIBLE, ads.getVisibility());
        assertEquals(ads, activity.findViewById(R.id.adView).getParent());

        // In landscape, opening the keyboard makes the ad area INVISIBLE, and hiding the keyboard
        // shows it again.
        Phone.addFavorites(activity, "USD");
        row(list(), "USD").performClick();
        assertEquals(View.INVISIBLE, ads.getVisibility());
        activity.findViewById(R.id.hideKeyboardButton).performClick();
        assertEquals(View.VISIBLE, ads.getVisibility());
    }

    /** Opens the main screen as the notification does. */
    private void notification(String action, String code, String description, String country) {
        // The action is prefixed with the package name. setup takes the new activity through
        // create to resume and replaces the field, so later helpers read this screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .setAction("com.calmera.anycurrencyconverter." + action)
                .putExtra("code", code).putExtra("codeDescription", description).putExtra("country", country);
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /**
     * Clicks the latest dialog's positive button, then idles so its work runs. A
     * NullPointerException is thrown if no dialog was shown.
     */
    private static void ok() {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void welcomeDialogOkMakesTheCurrencyAFavoriteOrTheOnlyCommonOne() throws Exception {
        launch();
        // Without a country extra, no dialog is shown.
        notification("LOCATION_NOTIFICATION", "EUR", "Euro", null);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        notification("LOCATION_NOTIFICATION", "EUR", "Euro", "France");
        assertEquals("Welcome to France!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertEquals("Add Euro to your currency list?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        ok();
        row(list(), "EUR");
        // Added through the dialog, EUR has index 0 and no star.
        assertEquals("EUR0 ", favorites());

        // Confirming CHF and then EUR as main currency leaves exactly one common currency, EUR.
        notification("COMMON_NOTIFICATION", "CHF", "Swiss Franc", "Switzerland");
        ok();
        notification("COMMON_NOTIFICATION", "EUR", "Euro", "France");
        assertEquals("Make Euro your main currency?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        ok();
        assertEquals("EUR", DatabaseHelperFactory.getHelper().getCurrencyDAO().getCommonCurrencies().get(0).code);
        assertEquals(1, DatabaseHelperFactory.getHelper().getCurrencyDAO().getCommonCurrencies().size());
    }

    /** Checks that the text is sized between the bounds (sp) and fits the view; returns its size in sp. */
    private static float fitted(TextView view, float min, float max) {
        // sp is the pixels per sp from the display metrics. The text size must lie in [min × sp,
        // max × sp], and the unwrapped text width must fit the width minus the compound paddings.
        // A size of 18 sp returns 18.0.
        float sp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1, view.getResources().getDisplayMetrics());
        assertTrue(view.getTextSize() >= min * sp && view.getTextSize() <= max * sp);
        assertTrue(Layout.getDesiredWidth(view.getText(), view.getPaint())
                <= view.getWidth() - view.getCompoundPaddingLeft() - view.getCompoundPaddingRight());
        return view.getTextSize() / sp;
    }

    @Test
    public void rowsAndAboutFitTheirTextBetweenTheSizesTheCodeSets() throws Exception {
        launch();
        Phone.addFavorites(activity, "USD", "JPY");
        RecyclerView list = list();
        row(list, "USD").performClick();
        // Six taps on 9 enter 999999.
        for (int i = 0; i < 6; i++) {
            activity.findViewById(R.id.button9).performClick();
        }
        // The values grow long; both rows still have room at the largest sizes.
        Phone.waitFor(() -> ((TextView) row(list, "JPY").findViewById(R.id.value)).getText().length() > 15);
        for (String code : new String[] {"USD", "JPY"}) {
            // Both rows keep the largest size even with long values, within a 0.01 tolerance.
            assertEquals(18, fitted(row(list, code).findViewById(R.id.value), 12, 18), 0.01);
            assertEquals(16, fitted(row(list, code).findViewById(R.id.description), 12, 16), 0.01);
        }
        choose(MainActivity.MENU_INDEX_ABOUT);
        // The About description must lie between 8 and 12 sp and fit its view.
        fitted(activity.findViewById(R.id.app_desc_textview), 8, 12);
    }
}
