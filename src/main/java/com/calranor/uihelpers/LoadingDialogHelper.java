/*
 * Builds, but does not show, a titleless progress dialog with a transparent window background;
 * back can cancel it, while taps outside are ignored.
 */
package com.calranor.uihelpers;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import com.calranor.vvm.R;

public class LoadingDialogHelper {

    public static Dialog createLoaderDialog(Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        // requestWindowFeature has to run before setContentView, because Android throws if a
        // window feature is requested after content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.standard_progress_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return dialog;
    }
}
