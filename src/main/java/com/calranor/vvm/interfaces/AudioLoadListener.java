/*
 * Reports an audio load's outcome: success with HTTP code, or a failure kind.
 */
package com.calranor.vvm.interfaces;

public interface AudioLoadListener {
    void onSuccess(int httpCode);

    void onError();

    void onNoAuth();

    void onNetworkError();
}
