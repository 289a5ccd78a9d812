/*
 * Turns each data layer change batch into in-process broadcasts. Every changed item at the path is
 * decoded and sent on its own, so a batch with several matching events broadcasts several times
 * and the screen reloads once per event.
 */
package com.calmera.currency;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.WearableListenerService;

/**
 * Forwards changes of the "/wearable_data" item to MainActivity as a local ACTION_SEND broadcast
 * with the DataMap's bundle in the "datamap" extra.
 */
public class DataLayerListenerService extends WearableListenerService {
    private static final String WEARABLE_DATA_PATH = "/wearable_data";

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
        for (DataEvent event : dataEvents) {
            // Deleted events and items at other paths are skipped. Calling equals on the constant
            // means a null path simply fails the test.
            if (event.getType() == DataEvent.TYPE_CHANGED
                    && WEARABLE_DATA_PATH.equals(event.getDataItem().getUri().getPath())) {
                DataMap dataMap = DataMapItem.fromDataItem(event.getDataItem()).getDataMap();
                Intent messageIntent = new Intent(Intent.ACTION_SEND);
                // The map travels as a Bundle. MessageReceiver rebuilds it with DataMap.fromBundle
                // and reads its itemsList.
                messageIntent.putExtra("datamap", dataMap.toBundle());
                LocalBroadcastManager.getInstance(this).sendBroadcast(messageIntent);
            }
        }
    }
}
