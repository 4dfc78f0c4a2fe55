/*
 * Text view whose default font is the demi-bold one named by a string resource. It is applied
 * after the parent constructor, so a font already set from XML takes precedence.
 */
package com.calranor.views;

import android.content.Context;
import android.util.AttributeSet;

import com.calranor.vvm.R;

public class TextViewDemiBold extends TextViewCustom{
    public TextViewDemiBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFont(context);
    }

    public TextViewDemiBold(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setFont(context);
    }

    private void setFont(Context context){
        setFont(context, context.getString(R.string.font_demi_bold));
    }
}
