/*
 * Text view whose font is named by the first TextViewCustom attribute in its XML and loaded
 * through FontCache. Inflation from XML applies that font through the AttributeSet constructors. A
 * view built with only a Context stays on the default typeface unless setCustomFont is called
 * later.
 */
package com.calranor.dashboard.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import com.calranor.utils.FontCache;
import com.calranor.vvm.R;

public class TextViewRegular extends TextView {
    private static final String TAG = "TextView";

    public TextViewRegular(Context context) {
        super(context);
    }

    public TextViewRegular(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomFont(context, attrs);
    }

    public TextViewRegular(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCustomFont(context, attrs);
    }

    private void setCustomFont(Context ctx, AttributeSet attrs) {
        // The styled attributes are read at index 0 and then recycled, as the TypedArray contract
        // requires once the value has been taken out.
        TypedArray ta = ctx.obtainStyledAttributes(attrs, R.styleable.TextViewCustom);
        String customFont = ta.getString(0);
        setCustomFont(ctx, customFont);
        ta.recycle();
    }

    /**
     * A failed FontCache lookup is logged and reported as false, leaving the typeface untouched; a
     * successful one is set on the view and reported as true.
     */
    public boolean setCustomFont(Context ctx, String asset) {
        Typeface typeface = null;
        try {
            typeface = FontCache.getTypeface(asset, ctx);
        } catch (Exception e) {
            Log.e(TAG, "Could not get typeface: " + e.getMessage());
            return false;
        }

        setTypeface(typeface);
        return true;
    }
}
