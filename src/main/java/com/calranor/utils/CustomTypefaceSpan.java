/*
 * Applies a loaded Typeface to spanned text for both measuring and drawing, so line layout and the
 * drawn glyphs agree. Styles the current paint asks for but the new typeface lacks are simulated
 * on the paint before the typeface is swapped in.
 */
package com.calranor.utils;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/**
 * Span that draws its text in a given Typeface (e.g. a font from assets), where TypefaceSpan only
 * takes a family name. A style the typeface lacks (bold, italic) is faked, as TextView does.
 */
public class CustomTypefaceSpan extends TypefaceSpan {

    private final Typeface mTypeface;

    public CustomTypefaceSpan(String family, Typeface typeface) {
        super(family);
        mTypeface = typeface;
    }

    @Override
    public void updateDrawState(TextPaint textPaint) {
        applyTypeface(textPaint, mTypeface);
    }

    @Override
    public void updateMeasureState(TextPaint textPaint) {
        applyTypeface(textPaint, mTypeface);
    }

    private static void applyTypeface(Paint paint, Typeface typeface) {
        // A font that failed to load leaves the text as it is.
        if (typeface == null) {
            return;
        }

        Typeface oldTypeface = paint.getTypeface();
        int oldStyle = oldTypeface == null ? 0 : oldTypeface.getStyle();
        // Style bits the old paint wants but the new typeface does not have; e.g. an old style of
        // BOLD|ITALIC (3) with a BOLD (1) typeface gives 3 & ~1 = 2, so only italic is faked.
        int fakeStyle = oldStyle & ~typeface.getStyle();

        if ((fakeStyle & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }
        if ((fakeStyle & Typeface.ITALIC) != 0) {
            paint.setTextSkewX(-0.25f);
        }

        paint.setTypeface(typeface);
    }
}
