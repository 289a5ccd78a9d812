/*
 * Tracks the data model version last applied, stored in default shared preferences, and rewrites
 * currency codes, values and symbols for codes listed in its table. needMigrate and commitMigrate
 * read and write that version; the migrate methods change only codes found in the table and pass
 * every other code through unchanged.
 */
package com.calmera.DataModel;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.calmera.anycurrencyconverter.App;

import java.util.HashMap;
import java.util.Map;

public class MigrationManager {
    private static String versionKey = "com.calmera.currency.versionKey";
    public static int modelVersion = 2;

    private final static Map<String, CurrencyData> currencies = new HashMap<String, CurrencyData>();

    static {
        currencies.put("INR", new CurrencyData("INR", 1.0f, "₹"));
    }

    static public boolean needMigrate() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        // A missing key reads as 0, so a fresh install reports that migration is needed.
        int savedVersion = sp.getInt(versionKey, 0);
        return savedVersion != modelVersion;
    }

    static public String migrateCode(String code) {
        CurrencyData wrongData = currencies.get(code);
        return wrongData != null ? wrongData.code : code;
    }

    static public String migrateValue(String code, String value) {
        CurrencyData wrongData = currencies.get(code);
        // Example: a value "250" for a listed code with divisor 1.0 becomes "250.0"; a value that
        // is not a number throws NumberFormatException.
        return wrongData != null ? Float.toString(Float.parseFloat(value)/wrongData.factorDivisor) : value;
    }
    static public void commitMigrate() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        sp.edit().putInt(versionKey, modelVersion).commit();
    }

    static public Boolean migrageCurrency(Currency currency) {
        Boolean wasChanged = false;
        CurrencyData wrongData = currencies.get(currency.code);
        if (wrongData != null) {
            currency.codeSymbol = wrongData.symbol;
            wasChanged = true;
        }
        return wasChanged;
    }
}
