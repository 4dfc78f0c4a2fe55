/*
 * Everything on screen follows mScrollOffsetY. onDraw places item i at the centre plus i times the
 * item height, minus that offset. mCurrentItemPosition changes only in setData,
 * setSelectedItemPosition and selectNearestItem, so during a drag or fling the selected item lags
 * behind the drawn one. The touch path runs down, then move, then up. Up either flings or settles,
 * and both hand over to mScrollRunnable, which advances mScroller each frame and ends in
 * selectNearestItem. Listeners hear every offset change, each state change and one selection per
 * gesture.
 */
package com.calranor.callerhandling.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.calranor.callerhandling.interfaces.IWheelPicker;
import com.calranor.vvm.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel showing the items of a list (their toString) with the selected item in the
 * centre. Dragging and flinging turn the wheel; when it comes to rest it snaps to the nearest item,
 * selects it and reports it through OnWheelChangeListener.onWheelSelected.
 * setSelectedItemPosition selects an item at once without telling the listener.
 */
public class WheelPicker extends View implements IWheelPicker {

    /**
     * Values passed to onWheelScrollStateChanged. setScrollState reports each one only when the
     * state actually changes.
     */
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SCROLLING = 2;

    public static final int ALIGN_CENTER = 0;
    public static final int ALIGN_LEFT = 1;
    public static final int ALIGN_RIGHT = 2;

    /**
     * Odd, so the selected item has as many items above it as below it.
     */
    private static final int VISIBLE_ITEM_COUNT = 5;

    /**
     * Shared by measuring and drawing. onDraw resets its alignment, colour and alpha for every
     * item.
     */
    private final Paint mPaint;
    private final Scroller mScroller;
    /**
     * Obtained at the first touch event of a gesture and released on up or cancel, so each gesture
     * starts with a fresh tracker.
     */
    private VelocityTracker mVelocityTracker;
    private final int mTouchSlop;
    private final int mMinimumFlingVelocity;
    private final int mMaximumFlingVelocity;
    private final int mItemTextColor;
    private final int mSelectedItemTextColor;
    /**
     * Fixed at construction. All offsets are whole multiples of this value once the wheel is at
     * rest.
     */
    private final int mItemHeight;
    /**
     * Width of the widest item's text, measured in setData. onMeasure uses it for the view's
     * width.
     */
    private int mTextMaxWidth;

    private List mData = new ArrayList();
    private int mItemAlign = ALIGN_CENTER;
    /**
     * Always within the data after clampPosition. On an empty list it is 0.
     */
    private int mCurrentItemPosition;
    /**
     * Distance the wheel has turned from the first item; item p sits in the centre when this is
     * p * mItemHeight.
     */
    private int mScrollOffsetY;
    private int mScrollState = SCROLL_STATE_IDLE;
    private float mDownY;
    private float mLastTouchY;
    private boolean mIsDragging;
    /**
     * True when a touch went down on a wheel that was still moving. That touch then snaps on
     * release instead of counting as a click.
     */
    private boolean mStoppedWhileScrolling;

    private OnWheelChangeListener mOnWheelChangeListener;
    private OnDataUpdatingListener mOnDataUpdatingListener;
    private OnChangeDataListener mOnChangeDataListener;

    /**
     * Runs once per animation frame while the scroller is moving. When the scroller finishes, the
     * final snap and selection happen in selectNearestItem.
     */
    private final Runnable mScrollRunnable = new Runnable() {
        @Override
        public void run() {
            if (mScroller.computeScrollOffset()) {
                scrollTo(mScroller.getCurrY());
                ViewCompat.postOnAnimation(WheelPicker.this, this);
            } else {
                selectNearestItem();
            }
        }
    };

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        Resources resources = getResources();

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        mPaint.setTextSize(resources.getDimensionPixelSize(R.dimen.wheel_picker_item_text_size));
        mItemTextColor = ContextCompat.getColor(context, R.color.wheel_picker_item_text_color);
        mSelectedItemTextColor = ContextCompat.getColor(context, R.color.wheel_picker_selected_item_text_color);

        // The item height depends only on the text size, so positions and offsets are valid
        // before the first layout.
        Paint.FontMetrics metrics = mPaint.getFontMetrics();
        // Example: text 40 px tall plus 20 px spacing gives 60 px items. The max of 1 keeps the
        // divisions by mItemHeight from dividing by zero.
        mItemHeight = Math.max(1, (int) Math.ceil(metrics.descent - metrics.ascent)
                + resources.getDimensionPixelSize(R.dimen.wheel_picker_item_space));

        mScroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinimumFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaximumFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    /**
     * Keeps the selected position where the new list allows it; a position past the end moves to
     * the last item.
     */
    @Override
    public void setData(List data) {
        // The list is used as given, without a copy.
        mData = data;
        // Stops any fling so the runnable does not keep moving over the old offsets.
        stopScrolling();
        // Example: position 7 with a new list of 5 items becomes 4, and the offset becomes 4 ×
        // mItemHeight.
        mCurrentItemPosition = clampPosition(mCurrentItemPosition);
        mScrollOffsetY = mCurrentItemPosition * mItemHeight;

        mTextMaxWidth = 0;
        for (Object item : mData) {
            mTextMaxWidth = Math.max(mTextMaxWidth, (int) Math.ceil(mPaint.measureText(String.valueOf(item))));
        }
        // The width may change with the new items, so layout is requested as well as a redraw.
        requestLayout();
        invalidate();

        if (mOnDataUpdatingListener != null) {
            mOnDataUpdatingListener.onDataUpdating();
        }
    }

    @Override
    public List getData() {
        return mData;
    }

    /**
     * One of ALIGN_CENTER, ALIGN_LEFT or ALIGN_RIGHT.
     */
    @Override
    public void setItemAlign(int align) {
        mItemAlign = align;
        invalidate();
    }

    /**
     * Selects the item at once, without animation and without calling onWheelSelected. A position
     * outside the data is moved to the nearest end.
     */
    @Override
    public void setSelectedItemPosition(int position) {
        stopScrolling();
        mCurrentItemPosition = clampPosition(position);
        mScrollOffsetY = mCurrentItemPosition * mItemHeight;
        // Leaves the dragging or scrolling state that a stopped gesture may have left behind.
        setScrollState(SCROLL_STATE_IDLE);
        invalidate();
    }

    @Override
    public int getCurrentItemPosition() {
        return mCurrentItemPosition;
    }

    @Override
    public void setOnWheelChangeListener(OnWheelChangeListener listener) {
        mOnWheelChangeListener = listener;
    }

    @Override
    public void setOnDataUpdatingListener(OnDataUpdatingListener listener) {
        mOnDataUpdatingListener = listener;
    }

    @Override
    public void setOnChangeDataListener(OnChangeDataListener listener) {
        mOnChangeDataListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: a widest text of 80 px with 10 px padding on each side asks for 100 px. Five 60
        // px items ask for 300 px of height plus padding. resolveSize then applies the parent's
        // limits.
        int width = mTextMaxWidth + getPaddingLeft() + getPaddingRight();
        int height = mItemHeight * VISIBLE_ITEM_COUNT + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData.isEmpty()) return;

        int left = getPaddingLeft();
        int right = getWidth() - getPaddingRight();
        int top = getPaddingTop();
        int bottom = getHeight() - getPaddingBottom();
        // The selected item is drawn on this line. The others are placed in whole item heights
        // above and below it.
        float centerY = (top + bottom) / 2f;
        float halfHeight = (bottom - top) / 2f;

        float x;
        switch (mItemAlign) {
            case ALIGN_LEFT:
                mPaint.setTextAlign(Paint.Align.LEFT);
                x = left;
                break;
            case ALIGN_RIGHT:
                mPaint.setTextAlign(Paint.Align.RIGHT);
                x = right;
                break;
            default:
                mPaint.setTextAlign(Paint.Align.CENTER);
                x = (left + right) / 2f;
                break;
        }
        Paint.FontMetrics metrics = mPaint.getFontMetrics();
        // The ascent is negative, so this moves the baseline down by half the text height, which
        // centres the glyphs on the item's line.
        float baselineShift = -(metrics.ascent + metrics.descent) / 2f;

        canvas.save();
        canvas.clipRect(left, top, right, bottom);
        // The item nearest the centre gets the selected colour, even in the middle of a scroll.
        int centerItem = Math.round((float) mScrollOffsetY / mItemHeight);
        // Example: a 150 px half height with 60 px items gives 2 + 1 = 3, so items from
        // centreItem−3 to centreItem+3 are drawn. The clip cuts the partly visible ones.
        int itemsToEdge = (int) (halfHeight / mItemHeight) + 1;
        for (int i = centerItem - itemsToEdge; i <= centerItem + itemsToEdge; i++) {
            // Indices before the first item or past the last leave blank space, so the ends of the
            // list can still reach the centre.
            if (i < 0 || i >= mData.size()) continue;
            // Example: offset 130 with 60 px items puts item 2 at 120 − 130, which is 10 px above
            // the centre.
            float itemCenterY = centerY + i * mItemHeight - mScrollOffsetY;
            int color = i == centerItem ? mSelectedItemTextColor : mItemTextColor;
            // Items fade out towards the top and bottom edges.
            float fade = Math.max(0f, 1f - Math.abs(itemCenterY - centerY) / (halfHeight + mItemHeight / 2f));
            mPaint.setColor(color);
            // Keeps the colour's own alpha and scales it. An item 120 px from the centre, with a
            // 150 px half height and 60 px items, gets 1 − 120/180, about one third opacity.
            mPaint.setAlpha((int) (Color.alpha(color) * fade));
            canvas.drawText(String.valueOf(mData.get(i)), x, itemCenterY + baselineShift, mPaint);
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false for a disabled or empty wheel lets the touch go to other views.
        if (!isEnabled() || mData.isEmpty()) return false;

        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the vertical gesture.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // A touch stops a turning wheel where it is; it is snapped again on release.
                mStoppedWhileScrolling = !mScroller.isFinished();
                stopScrolling();
                mIsDragging = false;
                mDownY = event.getY();
                mLastTouchY = mDownY;
                break;
            case MotionEvent.ACTION_MOVE:
                float y = event.getY();
                // The move that crosses the slop only starts the drag. Scrolling begins with the
                // next move, measured from this one.
                if (!mIsDragging && Math.abs(y - mDownY) > mTouchSlop) {
                    mIsDragging = true;
                    setScrollState(SCROLL_STATE_DRAGGING);
                } else if (mIsDragging) {
                    // Moving the finger up, where y decreases, raises the offset and turns toward
                    // later items. Example: moving from 400 to 370 adds 30 px. The offset is
                    // clamped between the first and the last item.
                    scrollTo(Math.max(0, Math.min(maxScrollOffset(), mScrollOffsetY + (int) (mLastTouchY - y))));
                }
                mLastTouchY = y;
                break;
            case MotionEvent.ACTION_UP:
                if (mIsDragging) {
                    // 1000 gives the velocity in pixels per second, capped at the system maximum.
                    mVelocityTracker.computeCurrentVelocity(1000, mMaximumFlingVelocity);
                    int velocity = (int) mVelocityTracker.getYVelocity();
                    if (Math.abs(velocity) > mMinimumFlingVelocity) {
                        // The velocity is negated because moving the finger up gives a negative y
                        // velocity but must increase the offset. The fling is bounded by the first
                        // and the last item.
                        mScroller.fling(0, mScrollOffsetY, 0, -velocity, 0, 0, 0, maxScrollOffset());
                        // Moves the fling's end to a whole item, so it stops exactly on one.
                        // Example: an end of 290 with 60 px items becomes 300.
                        mScroller.setFinalY(snapOffset(mScroller.getFinalY()));
                        startSettling();
                    } else {
                        settleToNearestItem();
                    }
                } else if (mStoppedWhileScrolling) {
                    settleToNearestItem();
                } else {
                    // A touch that neither dragged nor stopped a turning wheel counts as a click.
                    performClick();
                }
                releaseVelocityTracker();
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled drag or stopped scroll still snaps, so the wheel never rests between
                // items.
                if (mIsDragging || mStoppedWhileScrolling) {
                    settleToNearestItem();
                }
                releaseVelocityTracker();
                break;
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops a pending frame from running on a detached view.
        removeCallbacks(mScrollRunnable);
    }

    private void scrollTo(int offsetY) {
        mScrollOffsetY = offsetY;
        if (mOnWheelChangeListener != null) {
            // Reported on every drag step and every animation frame, not only at rest.
            mOnWheelChangeListener.onWheelScrolled(mScrollOffsetY, this);
        }
        invalidate();
    }

    private void settleToNearestItem() {
        // Animates by the distance to the nearest item. Example: offset 130 with 60 px items moves
        // by −10 to 120.
        mScroller.startScroll(0, mScrollOffsetY, 0, snapOffset(mScrollOffsetY) - mScrollOffsetY);
        startSettling();
    }

    private void startSettling() {
        setScrollState(SCROLL_STATE_SCROLLING);
        // Removing first keeps a single chain of frame callbacks running.
        removeCallbacks(mScrollRunnable);
        ViewCompat.postOnAnimation(this, mScrollRunnable);
    }

    /**
     * End of every touch-driven movement: the item in the centre becomes the selected one.
     */
    private void selectNearestItem() {
        // After a snap the offset is already a multiple of the item height. Rounding and clamping
        // keep the position valid even if it is not.
        int position = clampPosition(Math.round((float) mScrollOffsetY / mItemHeight));
        mCurrentItemPosition = position;
        mScrollOffsetY = position * mItemHeight;
        invalidate();
        setScrollState(SCROLL_STATE_IDLE);

        if (mOnWheelChangeListener != null) {
            mOnWheelChangeListener.onWheelSelected(position, this);
        }
        if (mOnChangeDataListener != null) {
            // On a one-item list position 0 is also the last item, so only nextYear is called.
            if (position == mData.size() - 1) {
                mOnChangeDataListener.nextYear(this);
            } else if (position == 0) {
                mOnChangeDataListener.lastYear(this);
            }
        }
    }

    private void stopScrolling() {
        // forceFinished leaves the offset where the last frame put it.
        mScroller.forceFinished(true);
        removeCallbacks(mScrollRunnable);
    }

    /**
     * The second argument of onWheelScrollStateChanged is the selected position at the change.
     */
    private void setScrollState(int state) {
        if (mScrollState == state) return;
        mScrollState = state;
        if (mOnWheelChangeListener != null) {
            mOnWheelChangeListener.onWheelScrollStateChanged(state, mCurrentItemPosition);
        }
    }

    private int snapOffset(int offsetY) {
        // Example: 170 with 60 px items rounds to position 3, giving 180. With 3 items the
        // position clamps to 2, giving 120.
        return clampPosition(Math.round((float) offsetY / mItemHeight)) * mItemHeight;
    }

    private int maxScrollOffset() {
        // Example: 10 items of 60 px give 540. For one item or none the result is 0, so the wheel
        // cannot turn.
        return Math.max(0, mData.size() - 1) * mItemHeight;
    }

    private int clampPosition(int position) {
        // Gives 0 for an empty list, where size − 1 would be −1.
        if (mData.isEmpty()) return 0;
        return Math.max(0, Math.min(position, mData.size() - 1));
    }

    private void releaseVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    public interface OnWheelChangeListener {
        /**
         * @param offset distance in pixels the wheel has turned from its first item
         */
        void onWheelScrolled(int offset, WheelPicker picker);

        void onWheelSelected(int position, WheelPicker picker);

        /**
         * @param state    SCROLL_STATE_IDLE, SCROLL_STATE_DRAGGING or SCROLL_STATE_SCROLLING
         * @param position the selected position when the state changed
         */
        void onWheelScrollStateChanged(int state, int position);
    }

    public interface OnDataUpdatingListener {
        /**
         * Called after setData has replaced the items.
         */
        void onDataUpdating();
    }
}
