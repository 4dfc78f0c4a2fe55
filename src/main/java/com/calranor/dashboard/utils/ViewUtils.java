/*
 * Static helpers for screens: an error shake, menu icon tinting, a reflective override of
 * ViewPager scroll duration, and hiding the keyboard from an activity. Each returns quietly on
 * null input or failure.
 */
package com.calranor.dashboard.utils;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Scroller;

import com.crashlytics.android.Crashlytics;
import com.calranor.vvm.R;

import java.lang.reflect.Field;

/**
 * View helpers shared by the screens.
 */
public class ViewUtils {

    private ViewUtils() {
    }

    /**
     * Shakes the view sideways to point at a wrong or missing input.
     */
    public static void animateError(View view) {
        if (view == null) {
            return;
        }
        // Offsets are in pixels and shrink from 25 through 15 to 6 over 500 ms. Ending at 0 puts
        // the view back where it started.
        ObjectAnimator shake = ObjectAnimator.ofFloat(view, "translationX", 0, 25, -25, 25, -25, 15, -15, 6, -6, 0);
        shake.setDuration(500);
        shake.start();
    }

    /**
     * Tints the toolbar menu icons in the colour of the navigation icon.
     */
    public static void colorizeMenuIcons(Context context, Menu menu) {
        if (menu == null) {
            return;
        }
        int color = ContextCompat.getColor(context, R.color.navigation_icon_color);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            Drawable icon = item.getIcon();
            if (icon != null) {
                // mutate gives this icon its own state, so the tint does not spread to other
                // drawables loaded from the same resource.
                icon = icon.mutate();
                // SRC_IN keeps the icon's alpha shape and replaces its colours with the tint.
                icon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                item.setIcon(icon);
            }
        }
    }

    /**
     * A page change started from code (setCurrentItem(page, true)) scrolls in about 200 ms, too
     * fast for the page transitions; this gives the pager's scroller the long animation duration.
     */
    public static void fixFastScroll(ViewPager viewPager) {
        final int duration = viewPager.getResources().getInteger(R.integer.anim_duration_long);
        try {
            // Looks up the support ViewPager's private field by name. If that field does not
            // exist, the lookup throws and the catch leaves the default scroller in place.
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            scrollerField.set(viewPager, new Scroller(viewPager.getContext(), new DecelerateInterpolator()) {
                @Override
                public void startScroll(int startX, int startY, int dx, int dy, int ignoredDuration) {
                    super.startScroll(startX, startY, dx, dy, duration);
                }
            });
        } catch (NoSuchFieldException | IllegalAccessException e) {
            Crashlytics.logException(e);
        }
    }

    public static void hideSoftKeyboard(FragmentActivity activity) {
        if (activity == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        if (view == null) {
            // With nothing focused, the decor view still belongs to the activity's window, so its
            // token still closes the keyboard.
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
