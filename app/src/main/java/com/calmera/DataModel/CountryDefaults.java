/*
 * Loads a bundled JSON asset of currency reference data once and shares it process-wide, handing
 * out its country, description and symbol arrays for Currency to search. The asset is picked by
 * the default locale's language when the single instance is first built, and resetSharedInstance
 * lets the next call build it again and pick the file again. Failures are printed and turn into
 * null results rather than exceptions.
 */
package com.calmera.DataModel;

import com.calmera.anycurrencyconverter.App;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CountryDefaults {

    /**
     * Volatile so the double-checked locking in sharedInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile CountryDefaults sharedInstance = null;

    private JSONObject jsonObject = null;

    private CountryDefaults() {
        try {
            jsonObject = new JSONObject(loadJSONFromAssets());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks codes-ru.json when the language is "ru" in any letter case, otherwise codes.json;
     * returns null if the asset cannot be opened or read.
     */
    private String loadJSONFromAssets() {
        String json = null;
        String fileName = "codes.json";
        String locale = Locale.getDefault().getLanguage();
        if (locale.compareToIgnoreCase("ru") == 0) {
            fileName = "codes-ru.json";
        }
        try {
            InputStream is = App.getContext().getAssets().open(fileName);

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");

        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    public static CountryDefaults sharedInstance() {
        if (sharedInstance == null) {
            synchronized (CountryDefaults.class) {
                if (sharedInstance == null) {
                    sharedInstance = new CountryDefaults();
                }
            }
        }
        return sharedInstance;
    }

    public static void resetSharedInstance() {
        sharedInstance = null;
    }

    public JSONObject getJSON() {
        return jsonObject;
    }

    /**
     * Each getter returns null when the key is missing or the JSON failed to load, since the
     * resulting exception is caught and printed.
     */
    public JSONArray getCountriesList() {
        JSONArray jsonCountryList = null;
        try {
            jsonCountryList = jsonObject.getJSONArray("countries");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonCountryList;
    }

    public JSONArray getDescriptionsList() {
        JSONArray jsonDescriptionList = null;
        try {
            jsonDescriptionList = jsonObject.getJSONArray("description");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonDescriptionList;
    }

    public JSONArray getSimbolsList() {
        JSONArray jsonSimbolList = null;
        try {
            jsonSimbolList = jsonObject.getJSONArray("symbols");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonSimbolList;
    }
}
