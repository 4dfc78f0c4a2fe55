/*
 * Adds nothing to AbsRoundedDialog; both constructors pass straight through. Subclasses still
 * supply getLayout and inherit the rounded dialog's setters, show and dismiss.
 */
package com.calranor.dashboard.views;

import android.content.Context;
import android.support.annotation.StyleRes;

/**
 * Base for the plain dialogs built from one inflated layout, as the rounded dialogs are; T is the
 * concrete subclass so every setter can return it.
 */
public abstract class AbsOrdinaryDialog<T extends AbsOrdinaryDialog> extends AbsRoundedDialog<T> {

    public AbsOrdinaryDialog(Context context) {
        super(context);
    }

    public AbsOrdinaryDialog(Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }
}
