/*
 * Stand-in for Google Play services' GoogleApiClient (Play services are not served). Play
 * services are missing here: connecting fails at once with SERVICE_MISSING, which has no
 * resolution, and the client never becomes connected.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
    private final List<OnConnectionFailedListener> connectionFailedListeners;

    private GoogleApiClient(List<OnConnectionFailedListener> connectionFailedListeners) {
        this.connectionFailedListeners = connectionFailedListeners;
    }

    public void connect() {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (OnConnectionFailedListener listener : connectionFailedListeners) {
                listener.onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_MISSING));
            }
        });
    }

    public boolean isConnected() {
        return false;
    }

    public boolean isConnecting() {
        return false;
    }

    /**
     * Forgets the chosen account and connects again.
     */
    public void clearDefaultAccountAndReconnect() {
        connect();
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult connectionResult);
    }

    public static final class Builder {
        private final List<OnConnectionFailedListener> connectionFailedListeners = new ArrayList<>();
        private final List<Api<?>> apis = new ArrayList<>();

        public Builder(Context context) {
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            connectionFailedListeners.add(listener);
            return this;
        }

        public <O> Builder addApi(Api<O> api, O options) {
            apis.add(api);
            return this;
        }

        /**
         * A client is built for at least one API.
         */
        public GoogleApiClient build() {
            if (apis.isEmpty()) {
                throw new IllegalStateException("A GoogleApiClient needs at least one API; add it with addApi");
            }
            return new GoogleApiClient(connectionFailedListeners);
        }
    }
}
