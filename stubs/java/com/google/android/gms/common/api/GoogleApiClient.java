// Stand-in for the Google Play services client (not served by any registry): it only keeps its
// connected state, so the App Indexing stand-in can run.
package com.google.android.gms.common.api;

import android.content.Context;

public class GoogleApiClient {
    private boolean connected;

    public void connect() { connected = true; }

    public void disconnect() { connected = false; }

    public boolean isConnected() { return connected; }

    public static class Builder {
        public Builder(Context context) { }

        public Builder addApi(Object api) { return this; }

        public GoogleApiClient build() { return new GoogleApiClient(); }
    }
}
