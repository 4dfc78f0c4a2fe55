/*
 * Edit text that applies a custom font chosen from its XML attributes through TypefaceUtils. This
 * happens after normal construction in both constructors that take attributes.
 */
package com.calranor.views;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

import com.calranor.dashboard.utils.TypefaceUtils;

public class EditTextCustom extends AppCompatEditText{
    public EditTextCustom(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypefaceUtils.setCustomFont(this, context, attrs);
    }

    public EditTextCustom(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypefaceUtils.setCustomFont(this, context, attrs);
    }
}
