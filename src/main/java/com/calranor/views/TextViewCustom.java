/*
 * Text view that can take a custom font from XML attributes through TypefaceUtils, or else from
 * setFont with an asset path. fontSetFromAttribute records whether the attribute font was applied.
 * When it was, setFont leaves the typeface alone, so an XML choice wins over a subclass default.
 */
package com.calranor.views;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.calranor.dashboard.utils.TypefaceUtils;
import com.calranor.utils.FontCache;

import java.io.IOException;
import java.util.Arrays;

public class TextViewCustom extends AppCompatTextView {
    /**
     * Stays false for the context-only constructor, so setFont always applies there.
     */
    boolean fontSetFromAttribute;

    public TextViewCustom(Context context) {
        super(context);
    }

    public TextViewCustom(Context context, AttributeSet attrs) {
        super(context, attrs);

        fontSetFromAttribute = TypefaceUtils.setCustomFont(this, context, attrs);
    }

    public TextViewCustom(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        fontSetFromAttribute = TypefaceUtils.setCustomFont(this, context, attrs);
    }

    /**
     * fontName must start with "fonts/"; for example, "fonts/Sample.otf" is looked up as
     * "Sample.otf" in the assets fonts listing. A name that is not found is skipped, and a string
     * shorter than the prefix makes substring throw, which is caught below.
     */
    public void setFont(Context context, String fontName){
        if(fontSetFromAttribute)
            return;

        try {
            String[] dirs = getResources().getAssets().list("fonts");
            // Only apply fonts that exist in the assets' fonts directory
            if (!Arrays.asList(dirs).contains(fontName.substring("fonts/".length())))
                return;
            setTypeface(selectTypeface(context, fontName));
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Typeface selectTypeface(Context context, String fontName){
        return FontCache.getTypeface(fontName, context);
    }
}
