/*
 * Draws the 27 index characters in slots that are each mLetterHeight pixels tall. A touch maps to
 * a slot by dividing its y by that height. The list jumps only when an adapter is attached through
 * setListView and that adapter is a SectionIndexer. setSize changes the text size and the slot
 * height together, so the drawn letters and the touch areas stay aligned.
 */
package com.valnetia.life.sidebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * The A-Z index bar beside a list: "#" and the letters A to Z, one below the other. Touching a
 * letter asks the list's SectionIndexer for the position of that letter (the section is the
 * letter's character code, '#' being 35) and scrolls the list there.
 */
public class SideBar extends View {

    private static final char[] LETTERS = {'#', 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M',
            'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z'};

    private ListView mListView;
    /**
     * The slot height in pixels, shared by onMeasure, onDraw and onTouchEvent.
     */
    private int mLetterHeight = 30;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SideBar(Context context) {
        super(context);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setListView(ListView list) {
        mListView = list;
    }

    public void setSize(int textSize, int letterHeight) {
        mPaint.setTextSize(textSize);
        mLetterHeight = letterHeight;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Asks for one slot per letter, e.g. 27 * 30 = 810 px at the default height, and
        // resolveSize then bounds this by the parent's spec.
        setMeasuredDimension(getMeasuredWidth(), resolveSize(LETTERS.length * mLetterHeight, heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        // E.g. y = 95 with 30-px slots gives index 3, which is 'C'. The cast truncates toward
        // zero, so y between -30 and 0 still maps to '#'.
        int index = (int) (event.getY() / mLetterHeight);
        if (index < 0 || index >= LETTERS.length || mListView == null) {
            return true;
        }
        ListAdapter adapter = mListView.getAdapter();
        if (adapter instanceof SectionIndexer) {
            int position = ((SectionIndexer) adapter).getPositionForSection(LETTERS[index]);
            // The list is left where it is when the indexer returns -1.
            if (position != -1) {
                mListView.setSelection(position);
            }
        }
        // Consuming every touch, even outside the letters, keeps the rest of the gesture coming
        // here, so dragging along the bar keeps jumping.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float x = getWidth() / 2f;
        for (int i = 0; i < LETTERS.length; i++) {
            // Text is drawn on its baseline, so each letter sits at the bottom of its slot, (i +
            // 1) * mLetterHeight, centred across the width.
            canvas.drawText(String.valueOf(LETTERS[i]), x, (i + 1) * mLetterHeight, mPaint);
        }
        super.onDraw(canvas);
    }
}
