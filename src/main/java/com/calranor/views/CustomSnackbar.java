/*
 * Snackbar-style bar built from a custom layout with text, an icon and an optional arrow. make()
 * walks up from the given view to find a host, inflates the layout, and sets the background colour
 * and duration. The setters look up child views in that layout and return this for chaining.
 * Content appears and disappears by scaling vertically.
 */
package com.calranor.views;

import android.support.annotation.NonNull;
import android.support.design.widget.BaseTransientBottomBar;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.calranor.dashboard.application.BaseApplication;
import com.calranor.vvm.R;

public class CustomSnackbar extends BaseTransientBottomBar<CustomSnackbar> {
    private CustomSnackbar(ViewGroup parent, View content, ContentViewCallback contentViewCallback) {
        super(parent, content, contentViewCallback);
    }

    @NonNull
    public static CustomSnackbar make(@NonNull View view, int duration) {
        ViewGroup parent = findSuitableParent(view);

        // findSuitableParent returns null only when no CoordinatorLayout or FrameLayout lies on
        // the path from the view to the root.
        if (parent == null) {
            throw new IllegalArgumentException("No suitable parent found from the given view. Please provide a valid view.");
        }

        // Inflated with attachToRoot false, so the parent only supplies layout parameters here.
        View contentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_snackbar_view, parent, false);
        CustomSnackbar.ContentViewCallback contentViewCallback = new CustomSnackbar.ContentViewCallback(contentView);
        CustomSnackbar snackBar = new CustomSnackbar(parent, contentView, contentViewCallback);

        snackBar.getView().setBackgroundColor(ContextCompat.getColor(BaseApplication.getContext(), R.color.custom_snackbar_background));
        snackBar.setDuration(duration);
        return snackBar;
    }

    public CustomSnackbar setText(int resId) {
        // Resolves the string resource and delegates to the CharSequence overload.
        return setText(getContext().getString(resId));
    }

    public CustomSnackbar setText(CharSequence text) {
        TextView tv = getView().findViewById(R.id.snackbar_text);
        tv.setText(text);
        return this;
    }

    public CustomSnackbar setIcon(int resId) {
        ImageView icon = getView().findViewById(R.id.snackbar_icon);
        icon.setImageResource(resId);
        return this;
    }

    public CustomSnackbar showArrow(boolean show) {
        ImageView arrow = getView().findViewById(R.id.snackbar_arrow);
        // GONE removes the arrow's space from the layout, so the text and icon take up the row.
        if (show) arrow.setVisibility(View.VISIBLE);
        else arrow.setVisibility(View.GONE);
        return this;
    }

    public CustomSnackbar setOnClickListener(View.OnClickListener onClickListener) {
        getView().setOnClickListener(onClickListener);
        return this;
    }

    /**
     * Walks from the view up through its ancestors. A CoordinatorLayout is returned at once, and
     * so is a FrameLayout with the android content id. Any other FrameLayout becomes the fallback,
     * replaced by each higher one found. For example, FrameLayout A inside a LinearLayout inside
     * root FrameLayout B gives B.
     */
    private static ViewGroup findSuitableParent(View view) {
        ViewGroup fallback = null;
        do {
            if (view instanceof CoordinatorLayout) {
                return (ViewGroup) view;
            } else if (view instanceof FrameLayout) {
                if (view.getId() == android.R.id.content) {
                    return (ViewGroup) view;
                } else {
                    fallback = (ViewGroup) view;
                }
            }

            // The walk ends when a parent is not a View, such as the window root, which leaves
            // view null and exits the loop.
            if (view != null) {
                final ViewParent parent = view.getParent();
                view = parent instanceof View ? (View) parent : null;
            }
        } while (view != null);

        return fallback;
    }

    private static class ContentViewCallback implements BaseTransientBottomBar.ContentViewCallback {

        private View content;

        ContentViewCallback(View content) {
            this.content = content;
        }

        @Override
        public void animateContentIn(int delay, int duration) {
            // Starts collapsed at zero height scale and grows to full height over the given
            // duration after the given delay.
            content.setScaleY(0f);
            ViewCompat.animate(content).scaleY(1f).setDuration(duration).setStartDelay(delay);
        }

        @Override
        public void animateContentOut(int delay, int duration) {
            // Reverses the entry animation, shrinking from full height to zero.
            content.setScaleY(1f);
            ViewCompat.animate(content).scaleY(0f).setDuration(duration).setStartDelay(delay);
        }
    }
}
