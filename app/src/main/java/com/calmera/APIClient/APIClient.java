/*
 * Fetches the latest currency rates from a remote service and stores them in the local currency
 * database, optionally reporting success or failure to a callback. Before each request it migrates
 * stored currencies if the migration manager asks for it. The request body carries a key derived
 * from the current UTC hour. The async HTTP client delivers the response, then parsing and all
 * database writes run in an AsyncTask background Runnable, after which the callback receives the
 * full currency list. Shared state is one lazily created instance plus a static HTTP client.
 */
package com.calmera.APIClient;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.calmera.APIClient.Callback.APIDataCallback;
import com.calmera.DataModel.Currency;
import com.calmera.DataModel.DatabaseHelperFactory;
import com.calmera.DataModel.MigrationManager;
import com.calmera.anycurrencyconverter.App;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

public class APIClient {
    /**
     * Created once by getInstance; the client below is assigned only inside the private
     * constructor, so it exists only after the first getInstance call.
     */
    private static APIClient sharedInstance = null;
    private static AsyncHttpClient client = null;

    private APIClient() {
        client = new AsyncHttpClient();
        // The connect timeout is in milliseconds, so 15000 means a connection that takes longer
        // than 15 seconds fails through onFailure.
        client.setConnectTimeout(15000);
    }

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * building an instance and a new HTTP client.
     */
    public static APIClient getInstance() {
        if(sharedInstance == null) {
            synchronized  (APIClient.class) {
                if (sharedInstance == null) {
                    sharedInstance = new APIClient();
                }
            }
        }
        return sharedInstance;
    }

    public RequestHandle getLastCurrencyValues() throws Exception {
        // With a null callback the rates are still fetched and stored; every callback use below
        // checks responseHandler for null first.
        return getLastCurrencyValues(null);
    }

    public RequestHandle getLastCurrencyValues(final APIDataCallback<Currency> responseHandler) throws Exception {
        // Runs synchronously on the caller's thread before the request is sent, and only when a
        // helper is open and a migration is pending. Each stored currency is updated only when
        // migrageCurrency returns true; commitMigrate then runs so later calls skip this block.
        if (DatabaseHelperFactory.getHelper() != null && MigrationManager.needMigrate()) {
            List<Currency> listData = DatabaseHelperFactory.getHelper().getCurrencyDAO().getAllCurrencies();

            for (int i = 0; i < listData.size(); i++) {
                Currency currencyObject = listData.get(i);
                if (MigrationManager.migrageCurrency(currencyObject)) {
                    DatabaseHelperFactory.getHelper().getCurrencyDAO().update(currencyObject);
                }
            }

            MigrationManager.commitMigrate();
        }

        // The key is the prefix plus the UTC time to the hour ("dd.MM.yyyy HH" in Latin digits),
        // hashed with MD5 twice. It changes every hour, so the device clock must agree with the
        // server to the hour.
        String apiKey = MD5(MD5(getAPIKey()));
        // The body is the JSON text of a single field, private_key, sent as-is under the content
        // type given in the post call.
        JSONObject jsonParams = new JSONObject();
        jsonParams.put("private_key",apiKey);
        StringEntity entity = new StringEntity(jsonParams.toString());

        // The URL comes from the system property currency.api.url, falling back to the default
        // shown. The call returns the RequestHandle at once, and results arrive only through the
        // handler methods below.
        RequestHandle requestHandle = client.post(App.getContext(), System.getProperty("currency.api.url", "https://currency.example/"), entity, "application/x-www-form-urlencoded", new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {



                // AsyncTask.execute queues the Runnable on AsyncTask's serial background executor,
                // so the parse and database writes run off the thread that received the response,
                // and the callback is invoked from that background thread.
                AsyncTask.execute(new Runnable() {

                    private final String CURRENCY_USER_CODE = "userCode";
                    private final String CURRENCY_USER_FACTOR = "userFactor";

                    @Override
                    public void run() {
                        try {
                            // An exception thrown in parseResponse is printed and reported to
                            // responseHandler as a failure.
                            if (parseResponse(responseBody)) {
                                if (responseHandler != null) {
                                    try {
                                        // The helper can be null here when parseResponse opened
                                        // one itself and released it at the end; the callback then
                                        // gets null instead of a list.
                                        if (DatabaseHelperFactory.getHelper() == null) {
                                            responseHandler.onSuccess(null);
                                        } else {
                                            responseHandler.onSuccess(DatabaseHelperFactory.getHelper().getCurrencyDAO().getAllCurrencies());
                                        }
                                    } catch (SQLException e) {
                                        e.printStackTrace();
                                        responseHandler.onFailure(e.getLocalizedMessage(), e);
                                    }
                                }
                            } else {
                                if (responseHandler != null) {
                                    // A false result means the server returned an error object;
                                    // its message is not passed on, so the callback gets this
                                    // fixed text.
                                    responseHandler.onFailure("Something go wrong", new Throwable("Something go wrong"));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (responseHandler != null) {
                                responseHandler.onFailure(e.getLocalizedMessage(), e);
                            }
                        }
                    }

                    private boolean parseResponse(byte[] responseBody) throws Exception {

                        // Records whether this parse opened the database helper itself, so only a
                        // helper opened here is released at the end.
                        Boolean releaseHelper = false;
                        if (DatabaseHelperFactory.getHelper() == null) {
                            DatabaseHelperFactory.setHelper();
                            releaseHelper = true;
                        }

                        // Get user default currency from share preferences
                        // and migrate it if its code has changed
                        SharedPreferences preferences = App.getContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
                        String userCode = preferences.getString(CURRENCY_USER_CODE, "");
                        // A stored code that migration changes, ignoring case, is written back to
                        // preferences so the matching below compares against the new code.
                        if(!userCode.equalsIgnoreCase(MigrationManager.migrateCode(userCode))){
                            userCode = MigrationManager.migrateCode(userCode);
                            preferences.edit().putString(CURRENCY_USER_CODE, userCode).commit();
                        }


                        JSONObject json = new JSONObject(new String(responseBody, "UTF-8"));
                        String localizedMessage = null;
                        // When the response has no "error" object or that object has no "message",
                        // the lookup throws, the exception is printed and localizedMessage stays
                        // null, which this method treats as success. For example, a body holding
                        // only "result" goes on to the parse below.
                        try {
                            JSONObject object = json.getJSONObject("error");
                            localizedMessage = object.getString("message");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (localizedMessage == null){
                            json = json.getJSONObject("result");
                            // Each key of the "result" object is a currency code whose value is an
                            // object with "value" and "diff" strings.
                            int count = json.names().length();

                            for (int i = 0; i < count; i++){
                                String code = (String) json.names().get(i);

                                // Computed from the server's code before any row changes, so both
                                // the user-currency check and the rename below use the new code.
                                String migratedCode = MigrationManager.migrateCode(code); // migrate to new code

                                String value = null;
                                String diff = null;
                                if(code != null){
                                    value = json.getJSONObject(code).getString("value");
                                    value = MigrationManager.migrateValue(code, value);
                                    diff = json.getJSONObject(code).getString("diff");
                                    // This match is case-sensitive, unlike the case-insensitive
                                    // comparisons used for migration.
                                    if(userCode.equals(migratedCode)){
                                        // Write new factor to share preferences for user's new currency code
                                        SharedPreferences.Editor editor = preferences.edit();
                                        // Stored as a string, as every reader takes it. Double.parseDouble
                                        // throws on a non-numeric value, and that aborts the whole parse.
                                        editor.putString(CURRENCY_USER_FACTOR, Double.toString(Double.parseDouble(value)));
                                        editor.commit();
                                    }

                                    List<Currency> currencyList;
                                    // The row stored under the old code is renamed and has its
                                    // description and country fields refilled. code then switches
                                    // to the new code, so the lookup below finds the renamed row
                                    // and updates its rates instead of creating a duplicate.
                                    if(!migratedCode.equalsIgnoreCase(code)){ // change old code to the migrated code
                                        currencyList = DatabaseHelperFactory.
                                                getHelper().
                                                getCurrencyDAO().
                                                getCurrencyByName(code);
                                        if(!currencyList.isEmpty()){
                                            Currency currencyObject = currencyList.get(0);
                                            currencyObject.code = migratedCode;
                                            currencyObject.fillDescriptionFields();
                                            currencyObject.fillCounriesList();
                                            DatabaseHelperFactory.
                                                    getHelper().
                                                    getCurrencyDAO().
                                                    update(currencyObject);
                                        }
                                        code = migratedCode;
                                    }

                                    currencyList = DatabaseHelperFactory.
                                            getHelper().
                                            getCurrencyDAO().
                                            getCurrencyByName(code);
                                    // Insert or update. A new currency starts as not favorite with
                                    // the received factor and diff. An existing row gets only
                                    // factor and diff, keeping its favorite flag and other fields.
                                    // A non-numeric value or diff throws and ends the parse,
                                    // leaving earlier currencies already written.
                                    if(currencyList.isEmpty()) {
                                        Currency currencyObject = new Currency();
                                        currencyObject.code = code;
                                        currencyObject.setIsFavorite(false);
                                        currencyObject.setFactor(Double.parseDouble(value));
                                        currencyObject.setPercentDiffrence(Double.parseDouble(diff));
                                        currencyObject.fillDescriptionFields();
                                        DatabaseHelperFactory.
                                                getHelper().
                                                getCurrencyDAO().
                                                create(currencyObject);
                                        currencyObject.fillCounriesList();
                                    }else{
                                        Currency currencyObject = currencyList.get(0);
                                        currencyObject.setFactor(Double.parseDouble(value));
                                        currencyObject.setPercentDiffrence(Double.parseDouble(diff));
                                        DatabaseHelperFactory.
                                                getHelper().
                                                getCurrencyDAO().
                                                update(currencyObject);
                                    }
                                }
                                if (code != null){
                                    // code is the migrated code at this point, so BYR is removed
                                    // only when migration kept it as BYR. The removal comes after
                                    // the write above and covers both DAOs. A failure here is
                                    // printed and the loop continues.
                                    if (code.equalsIgnoreCase("BYR")){
                                        try {
                                            // remove the obsolete BYR currency
                                            DatabaseHelperFactory.getHelper().getCurrencyDAO().deleteByCode(code);
                                            DatabaseHelperFactory.getHelper().getCurrencyDbV1DAO().deleteByCode(code);
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        }
                        // Reached only when no exception was thrown above.
                        if(releaseHelper)
                            DatabaseHelperFactory.releaseHelper();

                        return localizedMessage == null;
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                // Covers connection and non-success HTTP responses. It runs on the response
                // handler's thread, not the background executor.
                if (responseHandler != null) {
                    responseHandler.onFailure(error.getLocalizedMessage(), error);
                }
            }
        });

        return requestHandle;
    }

    private String getAPIKey() {
        // Minutes and seconds are dropped, so every call within the same UTC hour builds the same
        // string.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        String currentDate = dateFormat.format(new Date());
        return "API_KEY_PREFIX_PLACEHOLDER" + currentDate;
    }

    /**
     * Returns the digest as lowercase hex. getBytes uses the platform default charset.
     */
    private String MD5(String text) {
        byte[] digest = new byte[0];
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.reset();
            md.update(text.getBytes());
            digest = md.digest();
        } catch (NoSuchAlgorithmException error) {
            error.printStackTrace();
        }

        // Signum 1 reads the 16 bytes as a non-negative number, so the hex has no minus sign.
        // toString drops leading zero digits, e.g. a digest starting with byte 0x0a gives 31
        // characters before padding.
        BigInteger bigInt = new BigInteger(1, digest);
        String hashtext = bigInt.toString(16);
        // Zero pad to the full 32 chars.
        while(hashtext.length() < 32 ){
            hashtext = "0"+hashtext;
        }
        return hashtext;
    }

}
