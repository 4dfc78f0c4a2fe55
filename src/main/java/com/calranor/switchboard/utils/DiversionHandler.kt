package com.calranor.switchboard.utils

import android.os.Handler
import android.os.Message

import com.calranor.switchboard.activities.SwitchboardBaseActivity

import java.lang.ref.WeakReference

/**
 * This handler fills the activity's progress bar step by step and diverts
 * the call once the bar is full.
 */
class DiversionHandler(activity: SwitchboardBaseActivity) : Handler() {
    // The activity calling the handler
    val mActivityReference: WeakReference<SwitchboardBaseActivity> = WeakReference(activity)

    /**
     * Each message advances the bar one step and posts the next one until the bar is full, then
     * diverts the call.
     */
    override fun handleMessage(msg: Message) {
        val activity = mActivityReference.get()

        // If the activity was collected, no further message is posted, so the loop stops.
        if (activity != null) {
            val progressBar = activity.mProgressBar
            progressBar.progress = activity.mDivertingProgress
            if (activity.mDivertingProgress < progressBar.max) {
                activity.mDivertingProgress++
                activity.mDivertingProgress = (activity.mDivertingProgress * 1.01).toInt()
                activity.mHandlerRunning = true

                // A 16 ms delay gives about 60 steps per second.
                sendEmptyMessageDelayed(0, 16)
            } else {
                // Reset so the next diversion starts from an empty bar.
                activity.mDivertingProgress = 0
                activity.mHandlerRunning = false
                progressBar.progress = 0

                // Hide the Snackbar now after the progress bar has done filling
                SwitchboardUtils.hideSnackbar()

                // Divert call to the specified phone number
                SwitchboardUtils.divertCall(activity, activity.mPhoneNumberToDivertTo)
            }
        }
    }
}
