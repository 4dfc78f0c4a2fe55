/*
 * Asks a Bluetooth adapter for an A2DP profile proxy and passes it on. getProfileProxy answers
 * asynchronously through onServiceConnected, which forwards profile and proxy to the callback;
 * closing the proxy is left to that callback.
 */
package com.calranor.vvm.output;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

public class BluetoothA2DPRequester implements BluetoothProfile.ServiceListener {
    private Callback mCallback;

    public interface Callback {
        public void onA2DPProxyReceived(int profile, BluetoothProfile proxy);
    }

    public BluetoothA2DPRequester(Callback callback) {
        mCallback = callback;
    }

    public void request(Context context, BluetoothAdapter adapter) {
        adapter.getProfileProxy(context, this, BluetoothProfile.A2DP);
    }

    @Override
    public void onServiceConnected(int profile, BluetoothProfile proxy) {
        if (mCallback != null) {
            mCallback.onA2DPProxyReceived(profile, proxy);
        }
    }

    @Override
    public void onServiceDisconnected(int profile) {

    }
}
