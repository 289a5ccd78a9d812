/*
 * Drives the main screen as a user would, under Robolectric. Each test gets a fresh app from the
 * Phone rule, runs the download service and launches through the splash screen. It then adds
 * favorites through the search screen and checks the rows the list shows. The helpers tap keyboard
 * keys by character, swipe the keyboard, read the texts of row views and advance the main looper's
 * clock. The tests call idle after actions so that posted UI work runs before the asserts. The
 * main field holds the current activity, and the refresh test replaces it when it relaunches.
 */
package com.calmera.anycurrencyconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmera.anycurrencyconverter.ui.activities.MainActivity;
import com.calmera.anycurrencyconverter.ui.fragments.FavoriteCurrencyFragment;
import com.calmera.anycurrencyconverter.ui.fragments.SearchCurrencyFragment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J4 favorites, J5 search and add, J6 amount: the main screen's list as a user works it. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

    @Rule
    public final Phone phone = new Phone();

    /**
     * press finds a character's index here and taps the button at the same index in KEY_IDS, so
     * both must keep the same order and length: '7' is at index 7 and maps to button7, and '+' is
     * at index 11 and maps to buttonPlus. A character not in KEYS gives index -1 and an
     * ArrayIndexOutOfBoundsException.
     */
    private static final String KEYS = "0123456789.+-*/";
    private static final int[] KEY_IDS = {R.id.button0, R.id.button1, R.id.button2, R.id.button3, R.id.button4,
        R.id.button5, R.id.button6, R.id.button7, R.id.button8, R.id.button9, R.id.buttonPoint, R.id.buttonPlus,
        R.id.buttonMinus, R.id.buttonMultiply, R.id.buttonDivide};

    /**
     * Every helper reads the screen through this field, so after a relaunch it must point at the
     * new activity.
     */
    private MainActivity main;

    /**
     * The service the application asked for must have stopped before launch, so its work is done
     * before the main screen loads.
     */
    @Before
    public void startApp() throws Exception {
        Phone.runDownloadService();
        main = Phone.launch();
    }

    @Test
    public void favoritesShowFlagCodeDescriptionValueAndPercentFromTheCommonOne() throws Exception {
        // With no favorites yet, the add view shows in place of rows.
        View addView = main.findViewById(R.id.add_new_currency_view);
        assertEquals(View.VISIBLE, addView.getVisibility());
        Phone.addFavorites(main, "JPY", "GBP", "EUR");

        assertEquals(View.GONE, addView.getVisibility());
        // Each change less the starred JPY's 0.73 %: GBP 1.28 %, EUR -1.08 %.
        assertEquals(List.of("JPY", "GBP / 0.55 % ", "EUR / -1.81 % "), texts(R.id.code));
        assertEquals(List.of("Japanese Yen", "British Pound", "Euro"), texts(R.id.description));
        assertEquals(List.of("151.20 ¥", "0.79 £", "0.92 €"), texts(R.id.value));
        RecyclerView list = main.findViewById(R.id.list);
        // percentColor reads the first color span on the code text: GBP's positive difference is
        // green and EUR's negative one is red. Row 0 is the starred currency and has no percent
        // suffix.
        assertEquals(main.getResources().getColor(R.color.currency_row_green_color), percentColor(list.getChildAt(1)));
        assertEquals(main.getResources().getColor(R.color.currency_row_red_color), percentColor(list.getChildAt(2)));
        // Each of the three currency rows has a flag drawable. Only the first one's star is
        // VISIBLE; the others are INVISIBLE, not GONE.
        for (int i = 0; i < 3; i++) {
            assertNotNull(((ImageView) list.getChildAt(i).findViewById(R.id.list_image)).getDrawable());
            assertEquals(i == 0 ? View.VISIBLE : View.INVISIBLE, list.getChildAt(i).findViewById(R.id.star_image).getVisibility());
        }
        // The list has one child more than there are favorites: the footer, at index 3.
        assertNotNull("footer with the share icon", list.getChildAt(3).findViewById(R.id.imageView2));
    }

    @Test
    public void searchListsFiltersAndAddsNonFavorites() throws Exception {
        // The search fragment replaces the favorites one. Its adapter holds 9 currencies here,
        // beginning with BYN.
        main.findViewById(R.id.add_new_currency_view).findViewById(R.id.add_btn).performClick();
        idle();
        assertEquals(SearchCurrencyFragment.class, screen());
        assertEquals(9, ((RecyclerView) main.findViewById(R.id.list)).getAdapter().getItemCount());
        List<String> codes = texts(R.id.code);
        assertEquals("BYN", codes.get(0));
        // Comparing the codes with a sorted copy of themselves proves they are shown in ascending
        // order.
        assertEquals(codes.stream().sorted().toList(), codes);

        // Back returns to the favorites, and with none added the add view shows again.
        main.onBackPressed();
        assertEquals(FavoriteCurrencyFragment.class, screen());
        assertEquals(View.VISIBLE, main.findViewById(R.id.add_new_currency_view).getVisibility());

        EditText title = main.findViewById(R.id.title_text);
        // Focusing the title field alone switches to search; no click is needed.
        title.requestFocus();
        assertEquals(SearchCurrencyFragment.class, screen());
        // code, description, country, capital
        Map.of("jp", "JPY", "yuan", "CNY", "swit", "CHF", "london", "GBP").forEach((typed, code) -> {
            title.setText(typed);
            idle();
            assertEquals(typed, List.of(code), texts(R.id.code));
        });

        // GBP, added first, becomes the starred common currency; USD does not.
        Phone.addFavorites(main, "GBP", "USD");
        assertEquals(FavoriteCurrencyFragment.class, screen());
        assertEquals(List.of("British Pound", "US Dollar"), texts(R.id.description));
        RecyclerView list = main.findViewById(R.id.list);
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.star_image).getVisibility());
        assertEquals(View.INVISIBLE, list.getChildAt(1).findViewById(R.id.star_image).getVisibility());
    }

    @Test
    public void keyboardAmountConvertsEveryRowAndZeroRestoresThePreviousOne() throws Exception {
        Phone.addFavorites(main, "USD", "EUR", "GBP");
        View keyboard = main.findViewById(R.id.keyboard);
        RecyclerView list = main.findViewById(R.id.list);
        // Tapping a row opens the keyboard for that row's currency; here it enters 5 USD.
        list.getChildAt(0).performClick();
        idle();
        assertEquals(View.VISIBLE, keyboard.getVisibility());
        press("5");
        swipeDown(keyboard);
        assertEquals(View.INVISIBLE, keyboard.getVisibility());

        list.getChildAt(1).performClick();
        // The minus typed right after the plus is dropped, leaving 10+2*5. EUR shows 20, so
        // multiplication binds first: 10 + 10, not (10 + 2) × 5 = 60.
        press("10+-2*5");
        assertEquals("10+2*5", ((TextView) main.findViewById(R.id.keyboardTextView)).getText().toString());
        // The other rows derive from 20 EUR: 20 / 0.92 = 21.7391 USD, and 21.7391 × 0.79 = 17.1739
        // GBP.
        assertEquals(List.of("21.7391 $", "20.00 €", "17.1739 £"), texts(R.id.value));
        // The entered currency, its amount and its factor are stored as strings in
        // "MyPreferences".
        SharedPreferences stored = main.getSharedPreferences("MyPreferences", 0);
        assertEquals(List.of("EUR", "20.0", "0.92"),
                Stream.of("userCode", "userValue", "userFactor").map(key -> stored.getString(key, null)).toList());
        // A 50 ms press of clear removes the last character, leaving 10+2*. The trailing operator
        // is ignored, so the result is 10 + 2 = 12.
        Phone.tap(main.findViewById(R.id.buttonClear), 50);
        idle();
        assertEquals("12.00 €", texts(R.id.value).get(1));
        // A 1000 ms hold clears the whole entry, and every row drops to zero.
        Phone.tap(main.findViewById(R.id.buttonClear), 1000);
        idle();
        assertEquals(List.of("0.00 $", "0.00 €", "0.00 £"), texts(R.id.value));

        // Hiding the keyboard with a zero amount brings back the earlier 5 USD and its rows: 5 ×
        // 0.92 = 4.60 EUR and 5 × 0.79 = 3.95 GBP.
        Phone.tap(main.findViewById(R.id.hideKeyboardButton), 50);
        idle();
        assertEquals(View.INVISIBLE, keyboard.getVisibility());
        assertEquals(List.of("5.00 $", "4.60 €", "3.95 £"), texts(R.id.value));
    }

    /** The refresh stores the entered currency's new factor in the form the list reads. */
    @Test
    public void enteredAmountFollowsItsCurrencysRateAfterARefresh() throws Exception {
        Phone.addFavorites(main, "USD", "EUR");
        ((RecyclerView) main.findViewById(R.id.list)).getChildAt(1).performClick();
        press("20");
        main.findViewById(R.id.hideKeyboardButton).performClick();
        // From here on the server answers with the next rates file, which the relaunch fetches.
        phone.serve("src/test/resources/rates/rates-next.txt");

        // An hour on, the app starts again and refreshes the rates.
        main.getSharedPreferences("LocalPreference", 0).edit().putLong("lastUpdateTime", System.currentTimeMillis() - 3600001).commit();
        main = Phone.launch();
        idle();
        // EUR keeps its entered 20, and USD follows EUR's new factor: 20 / 22.2222 gives 0.90.
        assertEquals(List.of("22.2222 $", "20.00 €"), texts(R.id.value));
    }

    /**
     * Each tap already idles the looper briefly; one longer idle after the last key lets the rows
     * update.
     */
    private void press(String keys) {
        for (char key : keys.toCharArray()) {
            Phone.tap(main.findViewById(KEY_IDS[KEYS.indexOf(key)]), 50);
        }
        idle();
    }

    /**
     * The up event comes 100 ms after the down and 195 px lower, at the keyboard's horizontal
     * middle, with no move events in between.
     */
    private static void swipeDown(View keyboard) {
        float x = keyboard.getWidth() / 2f;
        keyboard.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 5, 0));
        keyboard.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, x, 200, 0));
        idle();
    }

    /** The texts of the views with this id in the list's rows, top down. */
    private List<String> texts(int id) {
        // Only attached children are read, so rows scrolled off screen are missing. Children
        // without a view of this id, such as the footer, are skipped.
        RecyclerView list = main.findViewById(R.id.list);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = list.getChildAt(i).findViewById(id);
            if (view != null) {
                texts.add(view.getText().toString());
            }
        }
        return texts;
    }

    /**
     * If content_frame holds no fragment, getClass is called on null and throws a
     * NullPointerException.
     */
    private Class<?> screen() {
        return main.getFragmentManager().findFragmentById(R.id.content_frame).getClass();
    }

    /**
     * This assumes the code text is Spanned and has at least one ForegroundColorSpan; otherwise
     * the cast or the array index fails.
     */
    private static int percentColor(View row) {
        Spanned code = (Spanned) ((TextView) row.findViewById(R.id.code)).getText();
        return code.getSpans(0, code.length(), ForegroundColorSpan.class)[0].getForegroundColor();
    }

    /**
     * Advances the main looper's clock by 500 ms, running every task due within that time.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
