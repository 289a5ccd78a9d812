package com.calmera.anycurrencyconverter.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import com.calmera.DataModel.CountryDefaults;
import com.calmera.DataModel.Currency;
import com.calmera.DataModel.DatabaseHelperFactory;
import com.calmera.anycurrencyconverter.App;
import com.calmera.anycurrencyconverter.R;

import java.util.List;
import java.util.Locale;

/**
 * Splash screen. If the phone's language differs from the one stored at the last launch, it
 * rebuilds each currency's country list and description fields on a worker thread before opening
 * MainActivity; otherwise it opens MainActivity at once.
 */
public class SplashActivity extends AppCompatActivity {

    // Splash screen timer
    private final int SPLASH_DISPLAY_LENGTH = 2000;
    public static final String LAST_LAUNCH_LANGUAGE = "LAST_LAUNCH_LANGUAGE";
    private boolean changingLanguage = false;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);
        View decorView = getWindow().getDecorView();
        // Hide the status bar and the navigation bar.
        int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
        uiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        decorView.setSystemUiVisibility(uiOptions);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Если изменился язык на телефоне то нужно обновить язык на валютах в БД
        String currentLocale = Locale.getDefault().getLanguage();
        SharedPreferences sharedPref = App.getContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        String lastLocale = sharedPref.getString(LAST_LAUNCH_LANGUAGE,"");

        // On first launch the stored language falls back to the default, so unless the current
        // code equals it, the rebuild path runs.
        int result = currentLocale.compareToIgnoreCase(lastLocale);
        if ( result != 0) {
            // A start while the rebuild still runs leaves it to finish and open MainActivity.
            if (!changingLanguage)
                changeDatabaseLanguage(currentLocale);
            Log.d("DebugLog SplashActivity", "ChangeDatabaseLanguage");
        }
        else {
            Log.d("DebugLog SplashActivity", "Start MainActivity");
            Intent mainIntent = new Intent(SplashActivity.this, MainActivity.class);
            SplashActivity.this.startActivity(mainIntent);
            SplashActivity.this.finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The new language is stored only after every currency has been processed, so if the process
     * dies mid-way, or the currencies can't be read, the next launch repeats the whole rebuild.
     */
    private void changeDatabaseLanguage(final String currentLocale) {
        changingLanguage = true;
        // initialize the thread
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                // необходимо сбросить старые значения, потому что языки каждый раз будут новые
                CountryDefaults.resetSharedInstance();
                // когда система определяет что локаль изменилась то пехеоткрываем валюты с новым языком
                List<Currency> currenies = null;
                try {
                    currenies = DatabaseHelperFactory.getHelper().getCurrencyDAO().getAllCurrencies();
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }

                if (currenies !=null && !currenies.isEmpty()) {
                    for (int index = 0; index < currenies.size(); index++) {
                        Currency currency = currenies.get(index);

                        // A failure while removing old countries is only logged; the lists are
                        // still refilled for that currency.
                        try {
                            currency.removeAllCountries();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        currency.fillCounriesList();
                        currency.fillDescriptionFields();
                        try {
                            DatabaseHelperFactory.getHelper().getCurrencyDAO().update(currency);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }


                SharedPreferences sharedPref = App.getContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                if (currenies != null)
                    editor.putString(LAST_LAUNCH_LANGUAGE, currentLocale);
                // commit() writes synchronously, which is acceptable here because this runs on the
                // worker thread and the value must be on disk before MainActivity starts.
                editor.commit(); // Very important to save the preference

                // when long task is finish , app switches to the main thread.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // show splash 2 s and then start screen activity
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                /* Create an Intent that will start MainActivity. */
                                Intent mainIntent = new Intent(SplashActivity.this, MainActivity.class);
                                SplashActivity.this.startActivity(mainIntent);
                                SplashActivity.this.finish();
                            }
                        }, SPLASH_DISPLAY_LENGTH);
                    }   // end run
                }); // end ui thread
            } // end run
        });
        thread.start();
    }
}
