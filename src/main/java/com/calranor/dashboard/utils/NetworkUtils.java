/*
 * Answers whether the app may use the network right now, and copies streams into cache files.
 * getConnectionState picks one of the three CONNECTION_STATE codes. When the "prefWifiOnly"
 * preference is set it asks isConnectedToWifi, otherwise it asks isOnline, and it can show a
 * matching toast. The two audio download methods resolve a cache file through FileUtils and pass
 * it, with the stream, to downloadFile, which does the copy and reports success as a boolean.
 */
package com.calranor.dashboard.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.calranor.dashboard.application.BaseApplication;
import com.calranor.vvm.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class NetworkUtils {

    /**
     * These are the return codes of getConnectionState; OK is the only code that shows no toast.
     */
    public static final int CONNECTION_STATE_OK = 1;
    public static final int CONNECTION_STATE_NOT_CONNECTED = 2;
    public static final int CONNECTION_STATE_NOT_WIFI = 3;

    private NetworkUtils() {
    }

    @SuppressWarnings("deprecation")
    private static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().
                getSystemService(Context.CONNECTIVITY_SERVICE);
        // Every network is checked, not only the active one. The first one with connected
        // NetworkInfo makes the device count as online, null info is skipped, and an empty array
        // gives false.
        Network[] networks = cm.getAllNetworks();
        NetworkInfo networkInfo;
        for (Network mNetwork : networks) {
            networkInfo = cm.getNetworkInfo(mNetwork);
            if (networkInfo != null && networkInfo.isConnected()) {
                return true;
            }
        }
        return false;
    }

    public static boolean isConnectedToWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo active = cm.getActiveNetworkInfo();
        // No active network gives null and so false; a connected mobile network also gives false,
        // because the type must be Wi-Fi.
        return active != null && active.getType() == ConnectivityManager.TYPE_WIFI
                && active.isConnected();
    }

    public static int getConnectionState(Context context, boolean showToast) {
        int state = CONNECTION_STATE_OK;
        // A null context falls back to the application context, which the toasts then use as well.
        if (context == null) context = BaseApplication.getContext();
        // Example: with wifi-only on and only mobile data connected, the result is NOT_WIFI even
        // though isOnline would be true.
        if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("prefWifiOnly", false)) {
            if (!isConnectedToWifi(context)) state = CONNECTION_STATE_NOT_WIFI;
        } else {
            if (!isOnline(context)) state = CONNECTION_STATE_NOT_CONNECTED;
        }
        if (showToast) {
            if (state == CONNECTION_STATE_NOT_WIFI)
                Toast.makeText(context, R.string.not_connected_to_wifi, Toast.LENGTH_SHORT).show();
            else if (state == CONNECTION_STATE_NOT_CONNECTED)
                Toast.makeText(context, R.string.no_network_connection, Toast.LENGTH_SHORT).show();
        }

        return state;
    }

    public static boolean downloadFile(InputStream input, File outputFile) {
        boolean success = true;
        OutputStream output = null;
        InputStream bis = null;
        try {
            output = new BufferedOutputStream(new FileOutputStream(outputFile));
            // Both the stream buffer and the copy array are 8192 bytes; read returns -1 only at
            // end of stream, so the loop stops only there, and a read of 0 writes nothing.
            bis = new BufferedInputStream(input, 8192);
            byte[] data = new byte[8192];
            int count;
            while ((count = bis.read(data)) > -1) {
                output.write(data, 0, count);
            }
        } catch (Exception e) {
            // Delete the failed download.
            FileUtils.deleteFile(outputFile);
            // Any exception while opening, reading or writing, not just an IOException, ends in
            // false after the partial file is deleted.
            success = false;
        } finally {
            // The finally block runs on success and on failure; close errors are only logged to
            // Crashlytics and leave the returned result unchanged.
            if (output != null) {
                try {
                    output.flush();
                    output.close();
                } catch (final IOException e) {
                    Crashlytics.logException(e);
                }
            }
            if (bis != null) {
                try {
                    bis.close();
                } catch (final IOException e) {
                    Crashlytics.logException(e);
                }

            }
            // This runs on every path, after both streams have been closed.
            outputFile.setReadable(true);
        }
        return success;
    }

    public static boolean downloadAudioFileFromInputStream(Context context,
                                                           String name,
                                                           InputStream input) {
        // The cache file is named after the given name, so downloads with equal names overwrite
        // each other.
        File outputFile = FileUtils.getCacheFile(context, name);
        return downloadFile(input, outputFile);
    }

    public static boolean downloadAudioFileFromInputStreamNoCache(Context context,
                                                                  String name,
                                                                  InputStream input) {
        // Every call writes the same fixed cache file, so each download replaces the previous one.
        File outputFile = FileUtils.getCacheFile(context, "lastRecording");
        return downloadFile(input, outputFile);
    }
}
