/*
 * Holds one DatabaseHelper from OpenHelperManager for static use; getHelper acquires it lazily,
 * and releaseHelper returns it and clears the field so the next call acquires another.
 */
package com.calmera.DataModel;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.calmera.anycurrencyconverter.App;

public class DatabaseHelperFactory {

    private static DatabaseHelper databaseHelper;

    public static DatabaseHelper getHelper() {
        if (databaseHelper == null) {
            setHelper();
        }
        return databaseHelper;
    }

    public static void setHelper() {
        databaseHelper = OpenHelperManager.getHelper(App.getContext(), DatabaseHelper.class);
    }

    public static void releaseHelper() {
        OpenHelperManager.releaseHelper();
        databaseHelper = null;
    }
}
