/*
 * Holds a context and a Google API client that gets the Wearable API only when it is available on
 * the device, both shared with subclasses; the client is built but not connected here.
 */
package com.calmera;

import android.content.Context;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Wearable;

public class GoogleClientBase {

    protected Context mContext;
    protected GoogleApiClient mClient;

    protected GoogleClientBase(Context context) {
        mContext = context;

        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(mContext)
                .addApiIfAvailable(Wearable.API);

        mClient = builder.build();
    }
}
