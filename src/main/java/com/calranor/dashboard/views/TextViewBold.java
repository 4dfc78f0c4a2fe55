/*
 * Text view that takes its font name from the first attribute of the TextViewCustom styleable in
 * XML and loads that font through FontCache. Only the constructors that receive an AttributeSet
 * apply a font. The code-only constructor keeps the default typeface until setCustomFont is called
 * directly.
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

public class TextViewBold extends TextView {
    private static final String TAG = "TextView";

    public TextViewBold(Context context) {
        super(context);
    }

    public TextViewBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomFont(context, attrs);
    }

    public TextViewBold(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCustomFont(context, attrs);
    }

    private void setCustomFont(Context ctx, AttributeSet attrs) {
        // Index 0 is the first attribute declared in TextViewCustom. Its value is read before
        // recycle hands the TypedArray back, which must happen once reading is done.
        TypedArray ta = ctx.obtainStyledAttributes(attrs, R.styleable.TextViewCustom);
        String customFont = ta.getString(0);
        setCustomFont(ctx, customFont);
        ta.recycle();
    }

    /**
     * Logs the message, returns false and keeps the current typeface when FontCache throws;
     * otherwise it applies the loaded typeface and returns true.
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
