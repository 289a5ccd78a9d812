/*
 * Sends the user's favorite currencies to a connected wearable through the Wearable data layer.
 * The single instance is built on the first getInstance call. updateWear reads the favorites from
 * the database and packs each one into a DataMap. The whole list goes under one data path. The put
 * blocks until the data layer answers, so the work is moved to a new thread when the caller has a
 * looper. Nothing here connects the client; while it is disconnected, updates are skipped and
 * logged.
 */
package com.calmera;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;
import com.calmera.DataModel.Currency;
import com.calmera.DataModel.DatabaseHelperFactory;

import java.util.ArrayList;
import java.util.List;

public class WearSyncManager extends GoogleClientBase {

    private static WearSyncManager instance;

    private static final String WEARABLE_DATA_PATH = "/wearable_data";

    private WearSyncManager(Context context) {
        super(context);
    }

    /**
     * The context is used only on the first call; later calls return the existing instance
     * whatever context they pass.
     */
    public static WearSyncManager getInstance(Context context) {
        if (instance == null) {
            synchronized (WearSyncManager.class) {
                if (instance == null) {
                    instance = new WearSyncManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Threads without a looper run the blocking send inline; looper threads such as the main
     * thread hand it to a new thread. The lock covers only this choice, not the work done on the
     * new thread.
     */
    public synchronized void updateWear() {
        if (Looper.myLooper() == null)
            updateSync();
        else
            updateAsync();
    }

    private void updateSync() {
        if (mClient != null && mClient.isConnected()) {
            List<Currency> resultList;
            try {
                // If the query fails, nothing is sent, so the watch keeps the favorites it has.
                resultList = DatabaseHelperFactory.getHelper().getCurrencyDAO().getFavoriteCurrencies();
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            // An empty favorites list still produces a DataMap with an empty itemsList, which is
            // sent.
            ArrayList<DataMap> itemsList = new ArrayList<>();

            for (int i = 0; i < resultList.size(); i++) {
                Currency itemCurrency = resultList.get(i);
                    DataMap item = new DataMap();
                    item.putString("code", itemCurrency.code);
                    item.putString("codeDescription", itemCurrency.codeDescription);
                    item.putString("codeSymbol", itemCurrency.codeSymbol);
                    item.putDouble("factor", itemCurrency.factor());
                    item.putDouble("percentDiffrence", itemCurrency.percentDiffrence());
                    item.putBoolean("isCommon", itemCurrency.isCommon());
                    itemsList.add(item);
            }

            DataMap dataMap = new DataMap();

            dataMap.putDataMapArrayList("itemsList", itemsList);

            // Each put at the same path replaces the previous data item, so the watch sees the
            // latest list.
            sendDataToWear(WEARABLE_DATA_PATH, dataMap);
        } else {
            Log.d("WearManager", "No connection");
        }
    }

    private void sendDataToWear(String path, DataMap dataMap) {
        PutDataMapRequest putDMR = PutDataMapRequest.create(path);
        putDMR.getDataMap().putAll(dataMap);
        PutDataRequest request = putDMR.asPutDataRequest();
        // await blocks the calling thread until the data layer returns a result, which is why this
        // runs only off looper threads.
        DataApi.DataItemResult result = Wearable.DataApi.putDataItem(mClient, request).await();
        if (result.getStatus().isSuccess()) {
            Log.v("myTag", "DataMap: " + dataMap + " sent successfully to data layer ");
        } else {
            //Log the error
            Log.v("myTag", "ERROR: failed to send DataMap to data layer");
        }
    }

    private void updateAsync() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                updateSync();
            }
        }).start();
    }

    /**
     * Exposes the shared client; connecting it is left to callers, since updates are skipped until
     * it is connected.
     */
    public GoogleApiClient getGoogleClient() {
        return mClient;
    }
}
