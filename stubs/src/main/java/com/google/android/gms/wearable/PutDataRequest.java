// Stand-in for Google Play services' PutDataRequest: the bytes to store under a path, with the
// "wear" URI of that path.
package com.google.android.gms.wearable;

import android.net.Uri;

public class PutDataRequest {

    private final Uri uri;
    private final byte[] data;

    PutDataRequest(String path, byte[] data) {
        this.uri = new Uri.Builder().scheme("wear").path(path).build();
        this.data = data;
    }

    public Uri getUri() {
        return uri;
    }

    public byte[] getData() {
        return data;
    }
}
