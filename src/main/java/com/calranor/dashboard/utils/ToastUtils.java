/*
 * Shows long toasts from any thread by posting them to the main looper, using the application
 * context from BaseApplication. The resource overload resolves its string on the calling thread
 * before posting.
 */
package com.calranor.dashboard.utils;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.StringRes;
import android.widget.Toast;

import com.calranor.dashboard.application.BaseApplication;

/**
 * Toasts on the application context, so they outlive the screen that showed them. They are posted
 * to the main thread, so background callers may use them too.
 */
public class ToastUtils {

    private ToastUtils() {
    }

    public static void showToast(final String message) {
        // The toast is always posted, even when called on the main thread, so it appears after the
        // caller's current work finishes.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BaseApplication.getContext(), message, Toast.LENGTH_LONG).show();
            }
        });
    }

    public static void showToast(@StringRes int messageResource) {
        showToast(BaseApplication.getContext().getString(messageResource));
    }
}
