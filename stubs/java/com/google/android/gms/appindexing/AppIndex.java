// Stand-in for Google Play services App Indexing (not served by any registry): it records which
// actions are being viewed so the project's calls run; nothing is sent anywhere.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.List;

public final class AppIndex {
    public static final Object API = new Object();
    public static final AppIndexApi AppIndexApi = new AppIndexApi();

    public static final class AppIndexApi {
        private final List<Action> viewing = new ArrayList<>();

        public synchronized void start(GoogleApiClient client, Action action) {
            if (client.isConnected()) viewing.add(action);
        }

        public synchronized void end(GoogleApiClient client, Action action) {
            viewing.remove(action);
        }
    }
}
