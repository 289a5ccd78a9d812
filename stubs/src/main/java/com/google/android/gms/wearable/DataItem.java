// Stand-in for Google Play services' DataItem: the bytes stored on the data layer under a
// "wear" URI's path.
package com.google.android.gms.wearable;

import android.net.Uri;

public interface DataItem {
    byte[] getData();

    Uri getUri();

    /** An item holding data under uri, as the data layer or a test playing it gives one. */
    static DataItem of(final Uri uri, final byte[] data) {
        return new DataItem() {
            @Override
            public byte[] getData() {
                return data;
            }

            @Override
            public Uri getUri() {
                return uri;
            }
        };
    }
}
