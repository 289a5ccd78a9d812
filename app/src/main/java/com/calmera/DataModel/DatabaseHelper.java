/*
 * Opens the app's SQLite database at schema version 2, creating the currency and country tables
 * and moving currency rows out of the version 1 tables on upgrade. DAOs are built lazily on the
 * shared connection source and kept until close. The upgrade reads old rows through the version 1
 * DAOs before dropping their tables, then recreates the schema and reinserts converted currencies;
 * country rows are not copied.
 */
package com.calmera.DataModel;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.LruObjectCache;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.calmera.DataModel.OldDatabase.Country_DB_v1;
import com.calmera.DataModel.OldDatabase.Country_DB_v1DAO;
import com.calmera.DataModel.OldDatabase.Currency_DB_v1;
import com.calmera.DataModel.OldDatabase.Currency_DB_v1DAO;

import java.sql.SQLException;
import java.util.List;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String TAG = DatabaseHelper.class.getSimpleName();
    private static final String DATABASE_NAME = "anyCurrency.db";
    /**
     * Raising this makes the framework call onUpgrade on existing databases with their stored
     * version.
     */
    private static final int DATABASE_VERSION = 2;
    private Currency_DB_v1DAO currencyDbV1Dao = null;
    private CurrencyDAO currencyDao = null;
    private Country_DB_v1DAO countryDbV1Dao = null;
    private CountryDAO countryDAO = null;


    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, Currency.class);
            TableUtils.createTable(connectionSource, Country.class);
        } catch (SQLException e) {
            Log.e(TAG, "error creating DB " + DATABASE_NAME);
            // Rethrown unchecked because this framework callback cannot throw SQLException.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // The old currencies must be read before the drop. If reading fails the list is null, the
        // loop in insertCurrencies then throws inside its own try, and the upgraded tables stay
        // empty.
        if (oldVersion < 2) {
            try {
                List<Currency_DB_v1> oldCurrencies = getAllCurrency();
                TableUtils.dropTable(connectionSource, Country_DB_v1.class, true);
                TableUtils.dropTable(connectionSource, Currency_DB_v1.class, true);
                // Builds the current tables on the same connection before the converted rows are
                // inserted.
                onCreate(db, connectionSource);
                insertCurrencies(oldCurrencies);
            } catch (SQLException e) {
                Log.e(TAG, "error upgrading db " + DATABASE_NAME + "from ver " + oldVersion);
                throw new RuntimeException(e);
            }
        }
    }


    /**
     * Each getter builds its DAO on first use and returns the same instance afterwards. The two
     * currency DAOs get a 200-entry object cache, so repeated reads of the same id can return the
     * same object.
     */
    public Currency_DB_v1DAO getCurrencyDbV1DAO() throws Exception {
        if (currencyDbV1Dao == null) {
            currencyDbV1Dao = new Currency_DB_v1DAO(getConnectionSource(), Currency_DB_v1.class);
            currencyDbV1Dao.setObjectCache(new LruObjectCache(200));
        }
        return currencyDbV1Dao;
    }

    public CurrencyDAO getCurrencyDAO() throws Exception {
        if (currencyDao == null) {
            currencyDao = new CurrencyDAO(getConnectionSource(), Currency.class);
            currencyDao.setObjectCache(new LruObjectCache(200));
        }
        return currencyDao;
    }

    public Country_DB_v1DAO getCountryDbV1DAO() throws Exception {
        if (countryDbV1Dao == null) {
            countryDbV1Dao = new Country_DB_v1DAO(getConnectionSource(), Country_DB_v1.class);
        }
        return countryDbV1Dao;
    }

    public CountryDAO getCountryDAO() throws SQLException {
        if (countryDAO == null) {
            countryDAO = new CountryDAO(getConnectionSource(), Country.class);
        }
        return countryDAO;
    }

    @Override
    public void close() {
        // Clearing the current DAOs makes their getters rebuild them on next use.
        super.close();
        currencyDao = null;
        countryDAO = null;
    }


    private List<Currency_DB_v1> getAllCurrency() {
        List<Currency_DB_v1> oldCurrencies = null;
        try {
            oldCurrencies = getCurrencyDbV1DAO().getAllCurrencies();
        } catch (Exception e) {
            Log.d(TAG, "error with reading currency from " + DATABASE_NAME);
            e.printStackTrace();
        }

        return oldCurrencies;
    }

    /**
     * Inserts one converted row per old currency; a failure stops the loop, leaving earlier rows
     * inserted, and is only logged.
     */
    private void insertCurrencies(List<Currency_DB_v1> oldCurrencies) {
        try {
            Dao<Currency, Integer> dao = getCurrencyDAO();
            for (Currency_DB_v1 oldCurrency : oldCurrencies) {
                Currency newcurrency = getCurrency(oldCurrency);
                dao.create(newcurrency);
            }

        } catch (Exception e) {
            Log.d(TAG, "error with insert currency in " + DATABASE_NAME);
            e.printStackTrace();
        }
    }


    /**
     * Copies each field across; if reading the old index throws, the index falls back to 0 so the
     * row can still be inserted.
     */
    private Currency getCurrency(Currency_DB_v1 oldCurrency) {
        Currency newCurrency = new Currency();

        newCurrency.codeSymbol = oldCurrency.codeSymbol;
        newCurrency.code = oldCurrency.code;
        newCurrency.codeDescription = oldCurrency.codeDescription;
        newCurrency.setFactor(oldCurrency.factor());

        try {
            newCurrency.setIndex(oldCurrency.index());
        } catch (Exception e) {
            Log.d(TAG, "error with setIndex " + e.getMessage());
            newCurrency.setIndex(0);
        }
        newCurrency.setIsCommon(oldCurrency.isCommon());
        newCurrency.setIsFavorite(oldCurrency.isFavorite());
        newCurrency.setPercentDiffrence(oldCurrency.percentDiffrence());

        return newCurrency;
    }
}
