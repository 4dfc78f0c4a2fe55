// Stand-in for SwipeRevealLayout of the swipe-reveal-layout library (com.chauthai:swipe-reveal-layout),
// which no registry here serves: a row of two children, the first the secondary view (the actions
// revealed) and the second the main view lying on top of it. Opening slides the main view right by
// the width of the secondary view, which stays in place at the left edge (the library's default
// drag edge); closing slides it back. A horizontal swipe on the main view does the same through a
// ViewDragHelper, unless the drag is locked.
package com.chauthai.swipereveallayout;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class SwipeRevealLayout extends ViewGroup {

    /**
     * A release faster than this (dp per second) opens or closes the row whatever its position.
     */
    private static final int MIN_FLING_VELOCITY_DP = 300;

    public interface SwipeListener {
        void onClosed(SwipeRevealLayout view);

        void onOpened(SwipeRevealLayout view);

        /**
         * @param slideOffset from 0 (closed) to 1 (open)
         */
        void onSlide(SwipeRevealLayout view, float slideOffset);
    }

    public static class SimpleSwipeListener implements SwipeListener {
        @Override
        public void onClosed(SwipeRevealLayout view) {
        }

        @Override
        public void onOpened(SwipeRevealLayout view) {
        }

        @Override
        public void onSlide(SwipeRevealLayout view, float slideOffset) {
        }
    }

    /**
     * Told when a swipe or an animation has come to rest, so ViewBinderHelper can keep the state.
     */
    interface StateChangeListener {
        void onStateChanged(boolean opened);
    }

    private final ViewDragHelper.Callback dragCallback = new ViewDragHelper.Callback() {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return !lockDrag && child == getMainView();
        }

        @Override
        public void onViewCaptured(View capturedChild, int activePointerId) {
            captureLeft = capturedChild.getLeft();
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return getSecondaryView().getWidth();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            return Math.max(getClosedLeft(), Math.min(left, getOpenLeft()));
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            return child.getTop();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            if (xvel > minFlingVelocity) {
                opened = true;
            } else if (xvel < -minFlingVelocity) {
                opened = false;
            } else {
                opened = releasedChild.getLeft() - getClosedLeft() >= getSecondaryView().getWidth() / 2;
            }
            dragHelper.settleCapturedViewAt(opened ? getOpenLeft() : getClosedLeft(), releasedChild.getTop());
            ViewCompat.postInvalidateOnAnimation(SwipeRevealLayout.this);
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            // Once the row has moved sideways past the touch slop the gesture is a swipe, and the
            // list around it must not take it over for a scroll.
            if (dragHelper.getViewDragState() == ViewDragHelper.STATE_DRAGGING
                    && Math.abs(left - captureLeft) > dragHelper.getTouchSlop()) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            if (swipeListener != null && !movingWithoutAnimation && left != lastMainLeft) {
                if (left == getClosedLeft()) {
                    swipeListener.onClosed(SwipeRevealLayout.this);
                } else if (left == getOpenLeft()) {
                    swipeListener.onOpened(SwipeRevealLayout.this);
                } else {
                    swipeListener.onSlide(SwipeRevealLayout.this,
                            (float) (left - getClosedLeft()) / getSecondaryView().getWidth());
                }
            }
            lastMainLeft = left;
            ViewCompat.postInvalidateOnAnimation(SwipeRevealLayout.this);
        }

        @Override
        public void onViewDragStateChanged(int state) {
            if (state == ViewDragHelper.STATE_IDLE && !movingWithoutAnimation) {
                opened = getMainView().getLeft() != getClosedLeft();
                if (stateChangeListener != null) {
                    stateChangeListener.onStateChanged(opened);
                }
            }
        }
    };

    private final ViewDragHelper dragHelper;
    private final float minFlingVelocity;
    private SwipeListener swipeListener;
    private StateChangeListener stateChangeListener;
    /**
     * The library lets callers read this state back through isDragLocked(), isOpened() and
     * isClosed(); this stub has no such getters, so it can only be set.
     */
    private boolean lockDrag;
    /**
     * Where the main view rests, or is heading to while it moves.
     */
    private boolean opened;
    /**
     * Set while open(false)/close(false) puts the main view in place; such jumps are not reported,
     * as in the library.
     */
    private boolean movingWithoutAnimation;
    private int lastMainLeft;
    private int captureLeft;

    public SwipeRevealLayout(Context context) {
        this(context, null);
    }

    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, 1.0f, dragCallback);
        // The attrs go only to ViewGroup, so the library's dragEdge, mode, flingVelocity and
        // minDistRequestDisallowParent attributes are ignored: the row always opens from the left,
        // and the fling threshold is fixed at MIN_FLING_VELOCITY_DP.
        minFlingVelocity = MIN_FLING_VELOCITY_DP * context.getResources().getDisplayMetrics().density;
    }

    public void open(boolean animation) {
        opened = true;
        moveMainView(getOpenLeft(), animation);
    }

    public void close(boolean animation) {
        opened = false;
        moveMainView(getClosedLeft(), animation);
    }

    public void setLockDrag(boolean lock) {
        lockDrag = lock;
    }

    public void setSwipeListener(SwipeListener listener) {
        swipeListener = listener;
    }

    void setStateChangeListener(StateChangeListener listener) {
        stateChangeListener = listener;
    }

    private void moveMainView(int left, boolean animation) {
        View mainView = getMainView();
        if (animation) {
            if (dragHelper.smoothSlideViewTo(mainView, left, mainView.getTop())) {
                ViewCompat.postInvalidateOnAnimation(this);
            }
        } else {
            movingWithoutAnimation = true;
            dragHelper.abort();
            mainView.offsetLeftAndRight(left - mainView.getLeft());
            lastMainLeft = left;
            movingWithoutAnimation = false;
        }
    }

    private View getSecondaryView() {
        return getChildAt(0);
    }

    private View getMainView() {
        return getChildAt(1);
    }

    private int getClosedLeft() {
        return getPaddingLeft();
    }

    private int getOpenLeft() {
        return getPaddingLeft() + getSecondaryView().getWidth();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        // The row is as high as the children that have a height of their own; a child that
        // matches the parent (such as the secondary view) then takes that height.
        int ownHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            width = Math.max(width, child.getMeasuredWidth());
            height = Math.max(height, child.getMeasuredHeight());
            if (child.getLayoutParams().height != LayoutParams.MATCH_PARENT) {
                ownHeight = Math.max(ownHeight, child.getMeasuredHeight());
            }
        }
        if (ownHeight > 0) {
            height = ownHeight;
        }
        width = resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        height = resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);

        // Children that match the parent take the row's own size.
        int innerWidth = width - getPaddingLeft() - getPaddingRight();
        int innerHeight = height - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams params = child.getLayoutParams();
            if (params.width == LayoutParams.MATCH_PARENT || params.height == LayoutParams.MATCH_PARENT) {
                child.measure(
                        MeasureSpec.makeMeasureSpec(params.width == LayoutParams.MATCH_PARENT
                                ? innerWidth : child.getMeasuredWidth(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(params.height == LayoutParams.MATCH_PARENT
                                ? innerHeight : child.getMeasuredHeight(), MeasureSpec.EXACTLY));
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View secondaryView = getSecondaryView();
        View mainView = getMainView();
        int left = getPaddingLeft();
        int top = getPaddingTop();
        secondaryView.layout(left, top, left + secondaryView.getMeasuredWidth(), top + secondaryView.getMeasuredHeight());

        // While a swipe or an animation runs the main view keeps its place.
        int mainLeft;
        if (dragHelper.getViewDragState() == ViewDragHelper.STATE_IDLE) {
            mainLeft = opened ? left + secondaryView.getMeasuredWidth() : left;
        } else {
            mainLeft = mainView.getLeft();
        }
        mainView.layout(mainLeft, top, mainLeft + mainView.getMeasuredWidth(), top + mainView.getMeasuredHeight());
        lastMainLeft = mainLeft;
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (lockDrag) {
            return super.onInterceptTouchEvent(ev);
        }
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (lockDrag) {
            return super.onTouchEvent(event);
        }
        dragHelper.processTouchEvent(event);
        return true;
    }
}
