// Stand-in for Google Play services' WearableListenerService: the service a watch app extends to
// hear about data layer changes. It does nothing unless a subclass overrides onDataChanged.
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class WearableListenerService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onDataChanged(DataEventBuffer dataEvents) {
    }
}
