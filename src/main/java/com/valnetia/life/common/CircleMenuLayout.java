package com.valnetia.life.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;

/**
 * Lays its children out evenly on a circle around its centre, the first one on the left and the
 * rest following clockwise. The children's centres lie on a circle that just clears an inner circle
 * of the minimum radius. While collapsed, every child sits at the centre; switchState moves them
 * between the two states.
 */
public class CircleMenuLayout extends ViewGroup {

    private static final int ANIMATION_DURATION = 300;

    private int mMinimumRadius;
    private boolean mExpanded = false;

    public CircleMenuLayout(Context context) {
        super(context);
    }

    public CircleMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMinimimRadius(int radius) {
        mMinimumRadius = radius;
        requestLayout();
    }

    public void setmExpanded(boolean expanded) {
        mExpanded = expanded;
        requestLayout();
    }

    /**
     * Expands a collapsed layout or collapses an expanded one; with animate, each child slides
     * from its old position to its new one.
     */
    public void switchState(boolean animate) {
        mExpanded = !mExpanded;
        if (animate) {
            for (int i = 0; i < getChildCount(); i++) {
                int[] offset = getChildOffset(i);
                TranslateAnimation animation;
                if (mExpanded) {
                    animation = new TranslateAnimation(-offset[0], 0, -offset[1], 0);
                } else {
                    animation = new TranslateAnimation(offset[0], 0, offset[1], 0);
                }
                animation.setDuration(ANIMATION_DURATION);
                getChildAt(i).startAnimation(animation);
            }
        }
        requestLayout();
    }

    private int getMaxChildSize() {
        int size = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            size = Math.max(size, Math.max(child.getMeasuredWidth(), child.getMeasuredHeight()));
        }
        return size;
    }

    /** Offset of child i's centre from the layout's centre when expanded. */
    private int[] getChildOffset(int index) {
        int radius = mMinimumRadius + getMaxChildSize() / 2;
        double angle = Math.PI + 2 * Math.PI * index / getChildCount();
        return new int[]{(int) Math.round(radius * Math.cos(angle)), (int) Math.round(radius * Math.sin(angle))};
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        int size = 2 * (mMinimumRadius + getMaxChildSize());
        setMeasuredDimension(resolveSize(size + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(size + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int centerX = getPaddingLeft() + (r - l - getPaddingLeft() - getPaddingRight()) / 2;
        int centerY = getPaddingTop() + (b - t - getPaddingTop() - getPaddingBottom()) / 2;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int x = centerX;
            int y = centerY;
            if (mExpanded) {
                int[] offset = getChildOffset(i);
                x += offset[0];
                y += offset[1];
            }
            int width = child.getMeasuredWidth();
            int height = child.getMeasuredHeight();
            child.layout(x - width / 2, y - height / 2, x - width / 2 + width, y - height / 2 + height);
        }
    }
}
