/*
 * Passes every scroll change to the listener and detects the end with one debounced runnable. Each
 * scroll change and each finger lift removes any pending run and posts it again. mIsTouching is
 * set on down and cleared on up or cancel. The runnable checks mIsTouching, so no end is reported
 * while a finger is down.
 */
package com.valnetia.life.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * A HorizontalScrollView that reports each scroll change, and the end of a scroll: the moment the
 * finger is up and the position has stopped changing for SCROLL_END_DELAY ms.
 */
public class ObservableHorizontalScrollView extends HorizontalScrollView {

    private static final int SCROLL_END_DELAY = 100;

    private OnScrollListener mOnScrollListener;
    private boolean mIsTouching;

    private Runnable mScrollEndRunnable = new Runnable() {
        @Override
        public void run() {
            // A touch that starts during the delay suppresses this report, and the lift of that
            // touch posts it again.
            if (!mIsTouching && mOnScrollListener != null) {
                mOnScrollListener.onEndScroll(ObservableHorizontalScrollView.this);
            }
        }
    };

    public ObservableHorizontalScrollView(Context context) {
        super(context);
    }

    public ObservableHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        mOnScrollListener = onScrollListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Additional fingers arrive as ACTION_POINTER_DOWN, which this switch does not
                // track.
                mIsTouching = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsTouching = false;
                // Posting on lift also covers a touch that ends without any scroll change, such as
                // a tap that stops a fling.
                removeCallbacks(mScrollEndRunnable);
                postDelayed(mScrollEndRunnable, SCROLL_END_DELAY);
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        super.onScrollChanged(x, y, oldX, oldY);
        if (mOnScrollListener != null) {
            mOnScrollListener.onScrollChanged(this, x, y, oldX, oldY);
        }
        // Posting again on every change makes a fling end SCROLL_END_DELAY ms after its last step.
        // E.g. with a last step at t ms, the end is reported at t + 100.
        removeCallbacks(mScrollEndRunnable);
        postDelayed(mScrollEndRunnable, SCROLL_END_DELAY);
    }

    public interface OnScrollListener {
        void onScrollChanged(ObservableHorizontalScrollView scrollView, int x, int y, int oldX, int oldY);

        void onEndScroll(ObservableHorizontalScrollView scrollView);
    }
}
