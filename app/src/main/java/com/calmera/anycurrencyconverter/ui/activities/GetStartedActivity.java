/*
 * Shows the get-started layout. A button tap records in the default shared preferences that the
 * screen was seen, then opens the main screen and closes this one.
 */
package com.calmera.anycurrencyconverter.ui.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.calmera.anycurrencyconverter.R;

/**
 * Onboarding screen shown once. MainActivity starts it while clearing its task, so the button
 * starts MainActivity again.
 */
public class GetStartedActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_started);

        Button getStartedButton = (Button) findViewById(R.id.get_started_button);
        getStartedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The key MainActivity.onStart reads
                SharedPreferences defaultPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                // commit() stores the flag synchronously, before MainActivity starts, so its
                // onStart reads true and does not open this screen again.
                defaultPreferences.edit().putBoolean("isGetStartedShowed", true).commit();

                Intent intent = new Intent(GetStartedActivity.this, MainActivity.class);
                startActivity(intent);
                // Finishing drops this screen, so back from MainActivity does not return to it.
                finish();
            }
        });
    }
}
