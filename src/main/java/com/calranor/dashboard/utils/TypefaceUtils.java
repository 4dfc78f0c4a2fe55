/*
 * Maps the app's named fonts to asset paths. Every getter goes through getCustomFont, which
 * delegates to FontCache.getTypeface. setCustomFont reads an asset path from a view's XML
 * attributes and applies it through the same route.
 */
package com.calranor.dashboard.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.calranor.utils.FontCache;
import com.calranor.vvm.R;

/**
 * The app's fonts, loaded from assets through FontCache (null when the asset is missing).
 */
public class TypefaceUtils {

    private static final String REGULAR_FONT = "fonts/Regular.ttf";
    private static final String BOLD_FONT = "fonts/Bold.ttf";
    private static final String LIGHT_FONT = "fonts/Light.ttf";
    private static final String EXTRA_BOLD_FONT = "fonts/ExtraBold.ttf";
    private static final String TIMER_FONT = "fonts/Timer.ttf";

    private TypefaceUtils() {
    }

    public static Typeface getRegularFont(Context context) {
        return getCustomFont(context, REGULAR_FONT);
    }

    public static Typeface getBoldFont(Context context) {
        return getCustomFont(context, BOLD_FONT);
    }

    public static Typeface getLightFont(Context context) {
        return getCustomFont(context, LIGHT_FONT);
    }

    public static Typeface getExtraBoldFont(Context context) {
        return getCustomFont(context, EXTRA_BOLD_FONT);
    }

    public static Typeface getTimerFont(Context context) {
        return getCustomFont(context, TIMER_FONT);
    }

    /**
     * @param assetPath path in assets, e.g. "fonts/Bold.ttf"
     */
    public static Typeface getCustomFont(Context context, String assetPath) {
        return FontCache.getTypeface(assetPath, context);
    }

    /**
     * Applies the font named by the view's customFont attribute. Returns true only when the
     * attribute is set and its font could be loaded.
     */
    public static boolean setCustomFont(TextView textView, Context context, AttributeSet attrs) {
        if (attrs == null) {
            return false;
        }

        // The TypedArray must be recycled. The string is read first, and the array is not touched
        // after recycle.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TextViewCustom);
        // Index 0 is the first attribute of the TextViewCustom styleable; adding an attribute
        // ahead of it in the styleable would change what is read here.
        String fontPath = typedArray.getString(0);
        typedArray.recycle();

        // An unset attribute yields null and returns false, leaving the view's font unchanged.
        if (TextUtils.isEmpty(fontPath)) {
            return false;
        }

        Typeface typeface = getCustomFont(context, fontPath);
        // A font that fails to load also returns false without touching the view's typeface.
        if (typeface == null) {
            return false;
        }

        textView.setTypeface(typeface);
        return true;
    }
}
