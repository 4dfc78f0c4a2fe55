/*
 * Adds nothing to AbsRoundedDialog; both constructors pass straight through. Subclasses still
 * supply getLayout and inherit the rounded dialog's chainable setters.
 */
package com.calranor.dashboard.views;

import android.content.Context;
import android.support.annotation.StyleRes;

/**
 * Base for the day and account dialogs built from one inflated layout, as the rounded dialogs are;
 * T is the concrete subclass, as in the other dialog bases.
 */
public abstract class AbsDayDialog<T extends AbsDayDialog> extends AbsRoundedDialog<T> {

    public AbsDayDialog(Context context) {
        super(context);
    }

    public AbsDayDialog(Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }
}
