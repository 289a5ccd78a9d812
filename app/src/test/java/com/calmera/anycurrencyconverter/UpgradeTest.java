/*
 * Builds a version 1 database by hand with ORMLite under the file name the app opens, fills it
 * with three currencies in the old format, and then lets the app open and upgrade it. The old
 * helper's onCreate makes the version 1 tables, and its onUpgrade does nothing because it only
 * ever opens at version 1. Preferences are set the way an existing user's would be, so the launch
 * goes straight to the favorites screen. The test then compares every stored field of each
 * currency and the text of the favorites list.
 */
package com.calmera.anycurrencyconverter;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;

import com.calmera.DataModel.Currency;
import com.calmera.DataModel.DatabaseHelperFactory;
import com.calmera.DataModel.OldDatabase.Country_DB_v1;
import com.calmera.DataModel.OldDatabase.Currency_DB_v1;
import com.calmera.DataModel.OldDatabase.Currency_DB_v1DAO;
import com.calmera.anycurrencyconverter.ui.activities.MainActivity;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J15: a version 1 database opens as version 2 with its currencies carried over. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {

    @Rule
    public final Phone phone = new Phone();

    /** A currency row of version 1, whose fields are stored as strings. */
    private static Currency_DB_v1 old(String code, String description, String symbol, double factor, int index,
                                      boolean common, boolean favorite, double percent) {
        Currency_DB_v1 currency = new Currency_DB_v1();
        currency.code = code;
        currency.codeDescription = description;
        currency.codeSymbol = symbol;
        currency.setFactor(factor);
        currency.setIndex(index);
        currency.setIsCommon(common);
        currency.setIsFavorite(favorite);
        currency.setPercentDiffrence(percent);
        return currency;
    }

    @Test
    public void versionOneDatabaseOpensWithItsCurrenciesAndFavorites() throws Exception {
        // Only USD is served, so the rate refresh leaves the carried-over currencies as they are.
        File rates = File.createTempFile("rates", ".txt");
        // One line in the server's format: code, value, previous value. A previous value equal to
        // the value gives a diff of 0, which is the 0.0 USD shows below.
        Files.write(rates.toPath(), "USD 1.0 1.0\n".getBytes());
        phone.serve(rates.getPath());
        Application app = RuntimeEnvironment.getApplication();
        // Passing version 1 makes this helper create the old schema in the empty file; the app
        // later opens the same file at version 2.
        OrmLiteSqliteOpenHelper v1 = new OrmLiteSqliteOpenHelper(app, "anyCurrency.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db, ConnectionSource source) {
                try {
                    TableUtils.createTable(source, Currency_DB_v1.class);
                    TableUtils.createTable(source, Country_DB_v1.class);
                } catch (java.sql.SQLException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, ConnectionSource source, int from, int to) {
            }
        };
        Currency_DB_v1DAO dao = new Currency_DB_v1DAO(v1.getConnectionSource(), Currency_DB_v1.class);
        dao.create(old("JPY", "Yen v1", "Y1", 151.2, 1, true, true, 0.53));
        dao.create(old("EUR", "Euro v1", "E1", 0.92, 0, false, true, -1.08));
        dao.create(old("GBP", "Pound v1", "P1", 0.79, 0, false, false, 1.28));
        // Closing the helper lets the app's own helper open the file and run its upgrade.
        v1.close();
        // The user of that version launched it in this language and has seen the onboarding.
        app.getSharedPreferences("MyPreferences", 0).edit().putString("LAST_LAUNCH_LANGUAGE", Locale.getDefault().getLanguage()).commit();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("isGetStartedShowed", true).commit();

        // The download runs on the upgraded database and adds USD, the only served currency.
        Phone.runDownloadService();
        MainActivity activity = Phone.launch();
        String stored = "";
        for (Currency c : DatabaseHelperFactory.getHelper().getCurrencyDAO().getAllCurrencies()) {
            stored += c.code + " " + c.codeDescription + " " + c.codeSymbol + " " + c.factor() + " " + c.index()
                    + " " + c.isCommon() + " " + c.isFavorite() + " " + c.percentDiffrence() + "\n";
        }
        // The old rows keep their values; USD comes last, added by the download with factor 1.0
        // and diff 0.0.
        assertEquals("JPY Yen v1 Y1 151.2 1 true true 0.53\nEUR Euro v1 E1 0.92 0 false true -1.08\n"
                + "GBP Pound v1 P1 0.79 0 false false 1.28\nUSD US Dollar $ 1.0 0 false false 0.0\n", stored);
        RecyclerView list = activity.findViewById(R.id.list);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 5000);
        // Only the two favorites are listed, EUR (index 0) before JPY (index 1); EUR's -1.61 % is
        // its -1.08 less the common JPY's 0.53.
        assertEquals("0.92 E1\nEUR / -1.61 % \nEuro v1\n151.20 Y1\nJPY\nYen v1\nShare\n", Phone.screenText(list));
    }
}
