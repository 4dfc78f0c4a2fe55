/*
 * Turns system broadcasts about wired headset plugging and Bluetooth connections into calls on the
 * Callback given at construction. Each action is tested on its own, but an intent carries one
 * action string, so at most one branch runs. Bluetooth branches read the device from EXTRA_DEVICE
 * and log its name before calling back.
 */
package com.calranor.vvm.output;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.util.Log;

/**
 * Listens to broadcasts that contain information about headphones and Bluetooth connections
 */
public class OutputReceiver extends BroadcastReceiver {

    private static final String TAG = "OutputReceiver";
    private Callback callback;

    public OutputReceiver(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // Headphones
        if (AudioManager.ACTION_HEADSET_PLUG.equals(action)) {
            // A state of 1 counts as plugged in; a missing extra defaults to 0, and it and any
            // other value are reported as unplugged.
            int state = intent.getIntExtra("state", 0);
            Log.i(TAG, "onReceive: ACTION_HEADSET_PLUG, state: " + state);
            if (state == 1) {
                // Headphones plugged in
                callback.onHeadphonesPlugged(true);
            } else {
                // Headphones unplugged
                callback.onHeadphonesPlugged(false);
            }
        }

        // Bluetooth
        if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // Expects EXTRA_DEVICE to be present, because the name is read for the log before the
            // callback runs.
            Log.i(TAG, "onReceive: ACTION_ACL_CONNECTED, name: " + device.getName());
            // A Bluetooth device is connected
            callback.onACLConnected(device);
        }

        if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            Log.i(TAG, "onReceive: ACTION_ACL_DISCONNECTED, name: " + device.getName());
            // A Bluetooth device is disconnected
            callback.onACLDisconnected(device);
        }

        if (BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // Both states default to -1 when absent; only the new state reaches the callback, and
            // the previous one is used just for logging.
            int newState = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, -1);
            int previousState = intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_CONNECTION_STATE, -1);
            Log.i(TAG, "onReceive: ACTION_CONNECTION_STATE_CHANGED, name: " + device.getName()
                    + ", previous state: " + previousState + ", new state: " + newState);
            callback.onConnectionStateChanged(device, newState);
        }
    }

    /**
     * One method per broadcast kind, each called synchronously from onReceive.
     */
    public interface Callback {
        void onHeadphonesPlugged(boolean pluggedIn);
        void onACLConnected(BluetoothDevice btDevice);
        void onACLDisconnected(BluetoothDevice btDevice);
        void onConnectionStateChanged(BluetoothDevice device, int newState);
    }
}
