/*
 * Asks the shared API client for the latest currency values, then calls stopSelf() whether the
 * request succeeds, fails, or throws while being started. The returned list is not read here.
 */
package com.calmera.anycurrencyconverter.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.calmera.APIClient.APIClient;
import com.calmera.APIClient.Callback.APIDataCallback;
import com.calmera.DataModel.Currency;

import java.util.List;

/**
 * Downloads the latest currency values once when the application starts, then stops itself.
 */
public class DownloadService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            APIClient.getInstance().getLastCurrencyValues(new APIDataCallback<Currency>() {
                @Override
                public void onSuccess(List<Currency> resultList) {
                    stopSelf();
                }

                @Override
                public void onFailure(String error, Throwable throwable) {
                    stopSelf();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            stopSelf();
        }

        // START_NOT_STICKY keeps the system from restarting the service after it is killed, so no
        // later download happens that way.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
