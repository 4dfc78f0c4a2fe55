/*
 * Keeps a bound caller's callback and asks a BluetoothA2DPRequester, created in onCreate with this
 * service as its callback, for an A2DP profile proxy on the default adapter; the proxy is
 * forwarded to the caller when it arrives.
 */
package com.calranor.vvm.services;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.calranor.vvm.output.BluetoothA2DPRequester;

public class BluetoothService extends Service implements BluetoothA2DPRequester.Callback {

    private BluetoothAdapter bluetoothAdapter;
    private BluetoothA2DPRequester requester;
    private BluetoothServiceBinder bluetoothServiceBinder = new BluetoothServiceBinder();
    private Callback callback;

    @Override
    public void onCreate() {
        super.onCreate();
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        requester = new BluetoothA2DPRequester(this);
    }

    /**
     * Each request replaces the stored callback, so only the latest caller receives the proxy.
     */
    public void request(Callback callback) {
        this.callback = callback;
        requester.request(this, bluetoothAdapter);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return bluetoothServiceBinder;
    }

    @Override
    public void onA2DPProxyReceived(int profile, BluetoothProfile proxy) {
        // A proxy that arrives before any request has set a callback is dropped.
        if(callback != null) {
            callback.onA2DPProxyReceived(profile, proxy);
        }
    }

    public interface Callback {
        void onA2DPProxyReceived(int profile, BluetoothProfile proxy);
    }

    /**
     * In-process clients cast the bound IBinder to this class to call request directly.
     */
    public class BluetoothServiceBinder extends Binder {
        public BluetoothService getService() {
            return BluetoothService.this;
        }
    }
}
