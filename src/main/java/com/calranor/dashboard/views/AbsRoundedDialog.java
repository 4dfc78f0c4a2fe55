/*
 * Wraps an AlertDialog whose whole content is a layout named by the subclass in getLayout.
 * Construction inflates that layout, creates the dialog and finds the title view. Subclasses must
 * therefore look up their own views only after super returns. Setters change the inflated views or
 * the dialog and return this as T for chaining; show, dismiss and isShowing forward to the dialog.
 */
package com.calranor.dashboard.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.ColorRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.StringRes;
import android.support.annotation.StyleRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.calranor.vvm.R;

/**
 * Base for the rounded dialogs built from one inflated layout; T is the concrete subclass so every
 * setter can return it and calls can be chained.
 */
public abstract class AbsRoundedDialog<T extends AbsRoundedDialog> {

    /**
     * Root of the inflated layout; string, color, getContext and findView all read through it.
     */
    private View dialogView;
    private Dialog dialog;
    private TextView titleView;

    public AbsRoundedDialog(Context context) {
        init(new AlertDialog.Builder(context));
    }

    public AbsRoundedDialog(Context context, @StyleRes int themeResId) {
        init(new AlertDialog.Builder(context, themeResId));
    }

    private void init(AlertDialog.Builder builder) {
        // getLayout() runs inside the constructor, so a subclass must return its layout id
        // without relying on its own fields, which are not yet assigned.
        dialogView = LayoutInflater.from(builder.getContext()).inflate(getLayout(), null);
        // The layout is inflated with a null parent, so attributes on its root that depend on a
        // parent's layout params are ignored.
        dialog = builder.setView(dialogView)
                .create();
        // Every subclass layout must contain ld_title, because setTitle uses titleView without a
        // null check.
        titleView = findView(R.id.ld_title);
    }

    /**
     * Drops the window background so only the rounded layout shows.
     */
    public void setTransparentBackground(boolean isTransparent) {
        if (dialogView != null && isTransparent) {
            // ColorDrawable(0) is fully transparent. Passing false does nothing, so this method
            // cannot restore the original background.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        }
    }

    public T setTitle(@StringRes int titleId) {
        return setTitle(string(titleId));
    }

    public T setTitle(CharSequence title) {
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(title);
        // Unchecked cast: it holds while each subclass passes its own type as T.
        return (T) this;
    }

    public T setCancelable(boolean isCancelable) {
        dialog.setCancelable(isCancelable);
        // Uses the same unchecked cast as setTitle.
        return (T) this;
    }

    public T setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return (T) this;
    }

    /**
     * Returns the dialog.
     */
    public Dialog show() {
        dialog.show();
        // Returns the same Dialog instance, so callers can attach dismiss or cancel listeners
        // after showing it.
        return dialog;
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public boolean isShowing() {
        // Null check allows callers to ask before the dialog is built.
        return dialog != null && dialog.isShowing();
    }

    /* getters methods */

    protected String string(@StringRes int strId) {
        // Resolves through the builder's context, which carries the theme given to the builder.
        return dialogView.getContext().getString(strId);
    }

    protected int color(@ColorRes int colorId) {
        return ContextCompat.getColor(getContext(), colorId);
    }

    protected Context getContext() {
        return dialogView.getContext();
    }

    /**
     * The return type is inferred from the call site, so a wrong target type only fails at run
     * time with a ClassCastException.
     */
    protected <ViewClass extends View> ViewClass findView(int viewId) {
        // Returns null when the id is not in the inflated layout.
        return dialogView.findViewById(viewId);
    }

    /**
     * The layout must contain ld_title.
     */
    @LayoutRes
    protected abstract int getLayout();

    /**
     * Wraps a click listener so the dialog is always dismissed after it runs; a null listener just
     * dismisses.
     */
    protected class CloseOnClickDecorator implements View.OnClickListener {

        /**
         * May be null, in which case a click only dismisses the dialog.
         */
        private View.OnClickListener clickListener;

        protected CloseOnClickDecorator(View.OnClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public void onClick(View v) {
            if (clickListener != null)
                clickListener.onClick(v);

            // Dismiss comes after the wrapped listener, so that listener can still read the
            // dialog's views.
            dismiss();
        }
    }
}
