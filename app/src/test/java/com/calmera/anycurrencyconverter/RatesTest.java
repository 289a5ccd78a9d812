/*
 * Drives the app's rate download against the RatesServer held by the Phone rule, then reads the
 * outcome back from the ORMLite database, the shared preferences and the toasts Robolectric
 * records. The rule's serve swaps the rates file between downloads, so one test can watch a first
 * download create rows and a second one update them. Two tests change the JVM default locale, and
 * restoreLocale puts it back after every test so the next test starts in the same language. The
 * helpers stored and countries query the DAOs directly rather than reading any screen.
 */
package com.calmera.anycurrencyconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.calmera.DataModel.Country;
import com.calmera.DataModel.Currency;
import com.calmera.DataModel.CurrencyDAO;
import com.calmera.DataModel.DatabaseHelperFactory;
import com.calmera.anycurrencyconverter.ui.activities.MainActivity;
import com.calmera.server.RatesServer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J2 and the language rebuild of J1: the rates from the server stand-in, through APIClient. */
@RunWith(RobolectricTestRunner.class)
public class RatesTest {

    @Rule
    public final Phone phone = new Phone();

    /**
     * Taken when JUnit builds the test instance, before the test body runs, so it holds the
     * language in force before any Locale.setDefault below.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    /**
     * Returns the first row getCurrencyByName finds for the code, or null when the list is empty;
     * this is how the test shows that BYR was never stored.
     */
    private static Currency stored(String code) throws Exception {
        List<Currency> found = DatabaseHelperFactory.getHelper().getCurrencyDAO().getCurrencyByName(code);
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * Country names joined to the currency by its ID, in the order the DAO returns them; the tests
     * depend on that order (Germany before France) and on there being no duplicates.
     */
    private static List<String> countries(Currency currency) throws Exception {
        List<String> names = new ArrayList<>();
        for (Country country : DatabaseHelperFactory.getHelper().getCountryDAO().queryForEq(Country.FIELD_CURRENCY_ID, currency.ID)) {
            names.add(country.country);
        }
        return names;
    }

    @Test
    public void downloadCreatesThenUpdatesTheServedCurrencies() throws Exception {
        // An install from before the INR symbol change, with INR as the entered currency.
        CurrencyDAO dao = DatabaseHelperFactory.getHelper().getCurrencyDAO();
        Currency inr = new Currency();
        inr.code = "INR";
        // The old symbol; the assertion on stored("INR") below shows the download replaces it.
        inr.codeSymbol = "Rs.";
        dao.create(inr);
        SharedPreferences preferences = RuntimeEnvironment.getApplication().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        // userFactor holds the entered currency's rate as a string, and each download must move it
        // to the served INR rate: 83.3 after the first, 84.0 after the second.
        preferences.edit().putString("userCode", "INR").putString("userFactor", "80.0").commit();

        Phone.runDownloadService();

        // Nine, as on a fresh install in StartTest, so the INR row made above does not raise the
        // count.
        assertEquals(9, dao.getAllCurrencies().size());
        assertEquals(null, stored("BYR"));
        Currency eur = stored("EUR");
        assertEquals("Euro", eur.codeDescription);
        assertEquals("€", eur.codeSymbol);
        assertEquals(List.of("Germany", "France"), countries(eur).subList(0, 2));
        assertEquals(0.92, eur.factor(), 1e-9);
        // percentDiffrence is the server's diff, (value - previous) / previous * 100: 0.92 from
        // 0.93 gives about -1.075.
        assertEquals((0.92 - 0.93) / 0.93 * 100, eur.percentDiffrence(), 1e-9);
        assertEquals("₹", stored("INR").codeSymbol);
        assertEquals("83.3", preferences.getString("userFactor", null));

        // The next file moves EUR from 0.92 to 0.90, so the second download has to update existing
        // rows.
        phone.serve("src/test/resources/rates/rates-next.txt");
        // A phone that writes Arabic digits signs the request as the server does.
        Locale.setDefault(new Locale("ar", "EG"));
        Phone.runDownloadService();

        eur = stored("EUR");
        assertEquals(0.90, eur.factor(), 1e-9);
        assertEquals((0.90 - 0.92) / 0.92 * 100, eur.percentDiffrence(), 1e-9);
        // Still nine rows: the second download updated rather than added.
        assertEquals(9, dao.getAllCurrencies().size());
        assertEquals("84.0", preferences.getString("userFactor", null));
    }

    @Test
    public void wrongKeyEndsInTheFailureToastSayingThereWereNoUpdates() throws Exception {
        phone.server.stop();
        // A server on a free port (0) that expects another key prefix, so the private_key the app
        // posts never matches and every answer is the Wrong private key error.
        phone.server = new RatesServer(0, new File(Phone.RATES), "another prefix").start();
        // Points the app at the new server; the rule's server is already stopped, so no request
        // can get the right answer.
        System.setProperty("currency.api.url", phone.server.url());

        Phone.launch();

        Context context = RuntimeEnvironment.getApplication();
        assertEquals(context.getString(R.string.failure_update) + "\n" + context.getString(R.string.no_updates),
                ShadowToast.getTextOfLatestToast());
        // The refused download stored nothing, so the fresh database stays empty.
        assertTrue(DatabaseHelperFactory.getHelper().getCurrencyDAO().getAllCurrencies().isEmpty());
    }

    @Test
    public void anAnswerWithoutRatesEndsInTheFailureToast() throws Exception {
        // An empty file: the server answers {"result":{}}, and the app must treat an answer with
        // no rates as a failure just as it treats an error.
        phone.serve(File.createTempFile("rates", ".txt").getPath());

        Phone.launch();

        Context context = RuntimeEnvironment.getApplication();
        assertEquals(context.getString(R.string.failure_update) + "\n" + context.getString(R.string.no_updates),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theMainScreenRefreshesTheRatesAtMostHourly() throws Exception {
        MainActivity activity = Phone.launch();
        Context context = RuntimeEnvironment.getApplication();
        // The launch runs the first refresh; its success toast is successful_update followed by a
        // newline and more text.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(context.getString(R.string.successful_update) + "\n"));
        int toasts = ShadowToast.shownToastCount();

        activity.onResume();
        Phone.waitFor(() -> true);
        // An unchanged toast count shows a resume right after a refresh did not refresh again.
        assertEquals(toasts, ShadowToast.shownToastCount());

        SharedPreferences local = context.getSharedPreferences("LocalPreference", Context.MODE_PRIVATE);
        // Backdates the last update by two hours (2 * 3600 * 1000 ms), past the hourly limit, so
        // the next onResume must refresh.
        local.edit().putLong("lastUpdateTime", System.currentTimeMillis() - 2 * 3600 * 1000).commit();
        Phone.addFavorites(activity, "EUR", "GBP");
        phone.serve("src/test/resources/rates/rates-next.txt");
        activity.onResume();
        // The new refresh is known to be done once a toast beyond the earlier count appears.
        Phone.waitFor(() -> ShadowToast.shownToastCount() > toasts);
        // The rows follow the new changes: GBP 1.27 % less the starred EUR's -2.17 %.
        assertTrue(Phone.screenText(activity.findViewById(R.id.list)).contains("GBP / 3.44 % "));
    }

    @Test
    public void aNewLanguageRebuildsDescriptionsAndCountriesAtTheNextStart() throws Exception {
        Phone.runDownloadService();
        // The first launch in the default language stores that language as LAST_LAUNCH_LANGUAGE.
        Phone.launch();

        // Russian now differs from the stored language, which is what makes the next launch
        // rebuild the texts.
        Locale.setDefault(new Locale("ru"));
        // A new start of the app's process: nothing of the last run is held in memory.
        Phone.reset();
        Phone.launch();
        Phone.reset();

        Currency eur = stored("EUR");
        assertEquals("Евро", eur.codeDescription);
        List<String> countries = countries(eur);
        assertTrue(countries.contains("Франция") && !countries.contains("France"));
        // France's Russian name appears once, so the rebuild replaced the country rows instead of
        // adding translated copies.
        assertEquals(1, Collections.frequency(countries, "Франция"));
        assertEquals("ru", RuntimeEnvironment.getApplication().getSharedPreferences("MyPreferences", 0).getString("LAST_LAUNCH_LANGUAGE", null));
    }
}
