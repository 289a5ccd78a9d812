// Stand-in for Google Play services' GoogleApiClient: the handle callers build, connect and
// disconnect, and pass to the data layer calls. There is no Play services host here, so connect()
// makes the client connected at once.
package com.google.android.gms.common.api;

import android.content.Context;

public class GoogleApiClient {

    private volatile boolean connected;

    GoogleApiClient() {
    }

    public void connect() {
        connected = true;
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public static class Builder {

        public Builder(Context context) {
        }

        public Builder addApi(Api api) {
            return this;
        }

        public Builder addApiIfAvailable(Api api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }
}
