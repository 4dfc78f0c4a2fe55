/*
 * Text view whose default font is the extra-bold one named by a string resource. It is applied
 * after the parent constructor, so a font already set from XML takes precedence.
 */
package com.calranor.views;

import android.content.Context;
import android.util.AttributeSet;

import com.calranor.vvm.R;

public class TextViewExtraBold extends TextViewCustom{
    public TextViewExtraBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFont(context);
    }

    public TextViewExtraBold(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setFont(context);
    }

    private void setFont(Context context){
        setFont(context, context.getString(R.string.font_extra_bold));
    }
}
