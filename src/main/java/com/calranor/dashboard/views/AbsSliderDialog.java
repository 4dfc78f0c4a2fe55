package com.calranor.dashboard.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.StringRes;
import android.support.annotation.StyleRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calranor.vvm.R;

/**
 * Base for dialogs built from one inflated layout; T is the concrete subclass so every setter can
 * return it and calls can be chained.
 */
public abstract class AbsSliderDialog<T extends AbsSliderDialog> {

    private static final String KEY_SAVED_STATE_TOKEN = "key_saved_state_token";

    private View dialogView;
    private Dialog dialog;
    private ImageView iconView;
    private TextView topTitleView;
    private TextView titleView;
    private TextView messageView;

    public AbsSliderDialog(Context context) {
        init(new AlertDialog.Builder(context));
    }

    public AbsSliderDialog(Context context, @StyleRes int themeResId) {
        init(new AlertDialog.Builder(context, themeResId));
    }

    private void init(AlertDialog.Builder builder) {
        // getLayout() runs here, inside the constructor, so a subclass must return its layout id
        // without relying on its own fields, which are not yet assigned.
        dialogView = LayoutInflater.from(builder.getContext()).inflate(getLayout(), null);
        dialog = builder.setView(dialogView)
                .create();
        // messageView is not wired here; it has no setter.
        iconView = findView(R.id.ld_icon);
        topTitleView = findView(R.id.ld_top_title);
        titleView = findView(R.id.ld_title);
    }

    public void setTransparentBackground(boolean isTransparent) {
        if (dialogView != null && isTransparent) {
            // A zero color is fully transparent, so the window background no longer shows behind
            // the dialog layout.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        }
    }

    public T setTitle(@StringRes int titleId) {
        return setTitle(string(titleId));
    }

    public T setTopTitle(@StringRes int titleId) {
        return setTopTitle(string(titleId));
    }

    public T setTitle(CharSequence title) {
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(title);
        // Unchecked cast: it holds only while each subclass passes its own type as T.
        return (T) this;
    }

    public T setTopTitle(CharSequence title) {
        topTitleView.setVisibility(View.VISIBLE);
        topTitleView.setText(title);
        return (T) this;
    }

    public T setTopTitleColor(@ColorInt int color) {
        topTitleView.setTextColor(color);
        return (T) this;
    }

    /**
     * The icon you want to show.
     */
    public T setIcon(Bitmap icon) {
        iconView.setVisibility(View.VISIBLE);
        iconView.setImageBitmap(icon);
        return (T) this;
    }

    public T setIcon(Drawable icon) {
        iconView.setVisibility(View.VISIBLE);
        iconView.setImageDrawable(icon);
        return (T) this;
    }

    public T setIcon(@DrawableRes int iconResId) {
        iconView.setVisibility(View.VISIBLE);
        iconView.setImageResource(iconResId);
        return (T) this;
    }

    public T setIconTintColor(@ColorInt int tintColor) {
        iconView.setColorFilter(tintColor);
        return (T) this;
    }

    public T setTitleGravity(int gravity) {
        titleView.setGravity(gravity);
        return (T) this;
    }

    public T setCancelable(boolean isCancelable) {
        dialog.setCancelable(isCancelable);
        return (T) this;
    }

    /**
     * If you have any dialogs that they should be shown after the device configurations have
     * changed you have to provide the {@code savedInstanceState} bundle object.
     * <p>
     * For example, let's assume we have an activity that shows multiple dialogs. We can show a
     * dialog like this: <br><br>
     * <p>
     * {@code private void showDialog() { <br>
     * Dialog d = new Dialog(this) {
     * ...
     * } <br>
     * .show();
     * } <br><br>
     * <p>
     * AND NOW LET'S SAY that the device has been lock, hence the activity will be recreated and
     * the dialog will be destroyed, in order to be able to reopen the dialog and make it remain
     * the same as before the device orientation changes you should do the following:<br><br>
     * <p>
     * {@code
     * private void showDialog(Bundle savedInstanceState) { <br>
     * Dialog {@code<T> } d = new Dialog(this) {
     * ...
     * }
     * .setSavedInstanceState(savedInstanceState) <br>
     * .show();
     * }
     * And every time you show your dialog you should pass on the savedInstance:
     * onCreate(Bundle savedInstanceState) {
     * showDialog(savedInstanceState);
     * }
     */
    public T setSavedInstanceState(Bundle savedInstanceState) {

        // The token is the concrete class written by onSaveInstanceState; state is restored only
        // when the same dialog class saved it, so another dialog's bundle is ignored.
        if (savedInstanceState != null && savedInstanceState.keySet().contains(KEY_SAVED_STATE_TOKEN)) {
            if (savedInstanceState.getSerializable(KEY_SAVED_STATE_TOKEN) == this.getClass())
                restoreState(savedInstanceState);
        }

        return (T) this;
    }

    /**
     * Empty hook; subclasses override it to read back whatever they saved.
     */
    void restoreState(Bundle state) {
        // -- override this if is needed.
    }

    /**
     * Returns the dialog.
     */
    public Dialog show() {
        dialog.show();
        return dialog;
    }

    /**
     *
     * @return Returns the instance of {@code Dialog} that has been created, just like
     * {@linkplain #show()} method, but only creates it and doesn't show it on screens.
     */
    public Dialog create(){
        // The dialog already exists from the constructor, so this returns the same instance that
        // show() would display.
        return dialog;
    }

    public void dismiss() {
        dialog.dismiss();

    }

    void onSaveInstanceState(Bundle outState) {
        // The class object is the token that setSavedInstanceState compares against; subclasses
        // add their own state after calling this.
        outState.putSerializable(KEY_SAVED_STATE_TOKEN, this.getClass());
    }

    boolean isShowing() {
        // Null check allows callers to ask before the dialog is built.
        return dialog != null && dialog.isShowing();
    }

    /* getters methods */

    protected String string(@StringRes int strId) {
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
        return dialogView.findViewById(viewId);
    }

    @LayoutRes
    protected abstract int getLayout();

    /**
     * Wraps a click listener so the dialog is always dismissed after it runs; a null listener just
     * dismisses.
     */
    protected class CloseOnClickDecorator implements View.OnClickListener {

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
