// Stand-in for Google Play services' Wearable: the entry point to the data layer that links the
// phone app and the watch app.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Api;

public class Wearable {

    public static final Api API = new Api();

    public static final DataApi DataApi = new DataApi();

    public static final NodeApi NodeApi = new NodeApi();

    private Wearable() {
    }
}
