/*
 * Stand-in for GoogleApiClient of Google Play services (a device service, not rebuilt): a client
 * that never connects, so its callbacks are never called.
 */
package com.google.android.gms.common.api;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

/**
 * A client for Play services APIs. There are no services behind it: it keeps what it was built
 * with and does nothing.
 */
public final class GoogleApiClient {
    final Context context;
    final List<Api> apis;
    final ConnectionCallbacks connectionCallbacks;
    final OnConnectionFailedListener onConnectionFailedListener;

    GoogleApiClient(Builder builder) {
        context = builder.context;
        apis = builder.apis;
        connectionCallbacks = builder.connectionCallbacks;
        onConnectionFailedListener = builder.onConnectionFailedListener;
    }

    /**
     * This never calls onConnected or onConnectionFailed, unlike the real client, so a caller
     * waiting for either waits forever.
     */
    public void connect() {
    }

    public void disconnect() {
    }

    /**
     * Told when the client connects or loses its connection.
     */
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    /**
     * Told when the client could not connect.
     */
    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    /**
     * Collects the APIs and listeners of a new client.
     */
    public static final class Builder {
        private final Context context;
        private final List<Api> apis = new ArrayList<Api>();
        private ConnectionCallbacks connectionCallbacks;
        private OnConnectionFailedListener onConnectionFailedListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addApi(Api api) {
            apis.add(api);
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            connectionCallbacks = callbacks;
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            onConnectionFailedListener = listener;
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}
