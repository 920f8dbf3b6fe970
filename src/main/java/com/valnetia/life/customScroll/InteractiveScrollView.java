/*
 * Calls a listener whenever a scroll change leaves the view at the bottom of its content.
 */
package com.valnetia.life.customScroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * A ScrollView that tells its listener when it has been scrolled to the bottom of its content.
 */
public class InteractiveScrollView extends ScrollView {

    private OnBottomReachedListener mListener;

    public InteractiveScrollView(Context context) {
        super(context);
    }

    public InteractiveScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The last child is taken as the content; with no children it is null and nothing is
        // reported.
        View view = getChildAt(getChildCount() - 1);
        // The bottom is reached when the content's bottom edge is no lower than the visible height
        // plus the scroll offset. For example, a bottom of 2000 with a height of 800 and scrollY
        // 1200 gives 0, so the listener fires. It fires again on each further change that stays at
        // the bottom.
        if (mListener != null && view != null && view.getBottom() - (getHeight() + getScrollY()) <= 0) {
            mListener.onBottomReached();
        }
        super.onScrollChanged(l, t, oldl, oldt);
    }

    public void setOnBottomReachedListener(OnBottomReachedListener onBottomReachedListener) {
        mListener = onBottomReachedListener;
    }

    public interface OnBottomReachedListener {
        void onBottomReached();
    }
}
