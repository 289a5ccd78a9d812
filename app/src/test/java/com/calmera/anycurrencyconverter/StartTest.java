/*
 * Runs a first download and launch on an empty install and checks the state a new user is left in:
 * the language and onboarding flags in preferences, the stored currencies, and the favorites
 * screen with its toolbar, add view, empty list and navigation drawer.
 */
package com.calmera.anycurrencyconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.calmera.DataModel.DatabaseHelperFactory;
import com.calmera.anycurrencyconverter.ui.activities.MainActivity;
import com.calmera.anycurrencyconverter.ui.fragments.FavoriteCurrencyFragment;

import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J1 and J3: the start of the phone app as a new user meets it. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Rule
    public final Phone phone = new Phone();

    @Test
    public void newUserGoesFromSplashThroughOnboardingToTheFavoritesScreen() throws Exception {
        Phone.runDownloadService();
        MainActivity activity = Phone.launch();

        Context context = RuntimeEnvironment.getApplication();
        assertEquals(Locale.getDefault().getLanguage(),
                context.getSharedPreferences("MyPreferences", 0).getString("LAST_LAUNCH_LANGUAGE", null));
        assertTrue(android.preference.PreferenceManager.getDefaultSharedPreferences(context).getBoolean("isGetStartedShowed", false));
        // Nine currencies, the same count RatesTest expects after a download, where BYR is not
        // among them.
        assertEquals(10 - 1, DatabaseHelperFactory.getHelper().getCurrencyDAO().getAllCurrencies().size());

        // The content frame holds FavoriteCurrencyFragment, so the onboarding has ended and the
        // favorites screen is current.
        assertEquals(FavoriteCurrencyFragment.class, activity.getFragmentManager().findFragmentById(R.id.content_frame).getClass());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.toolbar).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.add_new_currency_view).getVisibility());
        // No favorites yet, so the list is empty while the add view stays visible.
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.list)).getAdapter().getItemCount());
        // Eight entries in the navigation drawer.
        assertEquals(8, ((ListView) activity.findViewById(R.id.left_drawer)).getAdapter().getCount());
    }
}
