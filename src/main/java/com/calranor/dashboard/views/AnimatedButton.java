/*
 * An image button that flips between two drawables chosen by subclasses and plays the new
 * drawable's animation on each toggle. The state starts unchecked, so construction shows the off
 * drawable.
 */
package com.calranor.dashboard.views;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageButton;
import android.util.AttributeSet;

public abstract class AnimatedButton extends AppCompatImageButton {

    protected boolean checked;
    protected int onDrawable;
    protected int offDrawable;
    /**
     * The color constructors set this before init runs, so it is already set when getOnDrawable
     * and getOffDrawable are called there.
     */
    protected int color = 0;

    public AnimatedButton(Context context) {
        super(context);
        init();
    }

    public AnimatedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AnimatedButton(Context context, int color) {
        super(context);
        setColor(color);
        init();
    }

    public AnimatedButton(Context context, AttributeSet attrs, int color) {
        super(context, attrs);
        setColor(color);
        init();
    }

    public void setColor(int color) {
        this.color = color;
    }

    protected abstract int getOnDrawable();
    protected abstract int getOffDrawable();

    /**
     * Called from every constructor, before any subclass fields are initialized, so the drawable
     * getters must not depend on subclass state.
     */
    private void init() {
        offDrawable = getOffDrawable();
        onDrawable = getOnDrawable();
        setImageResource(checked ? onDrawable : offDrawable);
    }

    public void toggle() {
        checked = !checked;
        setImageResource(checked ? onDrawable : offDrawable);
        Drawable drawable = getDrawable();
        if (drawable instanceof Animatable) {
            Animatable anim = (Animatable) drawable;
            // Stopping first makes an animation that is still running restart from its beginning.
            if (anim.isRunning()) {
                anim.stop();
            }
            anim.start();
        }
    }

    public boolean isChecked() {
        return checked;
    }

}
