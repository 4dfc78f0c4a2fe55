/*
 * Loads typefaces from the app assets by path and keeps each loaded one in a static map. Later
 * requests for the same path reuse the cached instance.
 */
package com.calranor.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.util.HashMap;

public class FontCache {
    private static final String TAG = "FontCache";

    private static final HashMap<String, Typeface> fontCache = new HashMap<>();

    public static Typeface getTypeface(String fontname, Context context) {
        Typeface typeface = fontCache.get(fontname);

        // On a cache miss the font is loaded from assets. A load failure is logged and returns
        // null without caching, so the next call for that name tries again.
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), fontname);
            } catch (Exception e) {
                Log.e(TAG, "Could not get typeface '" + fontname + "' because " + e.getMessage());
                return null;
            }

            fontCache.put(fontname, typeface);
        }

        return typeface;
    }
}
