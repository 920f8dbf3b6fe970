/*
 * Builds a corner label for the circles screen by inflating a layout into itself, then placing its
 * background image and text according to a LabelStyle. The style picks the corner and drawable for
 * the image, which side the text sits on with a margin, and whether the text gets top padding. The
 * view consumes every touch it receives.
 */
package com.valnetia.life.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnetia.life.R;

/**
 * Show label in the my circle image over layed side
 *
 *
 */

public class CircleChildLabelView extends RelativeLayout {

	Context mContext;
	LabelStyle style;

	/**
	 * Initialize the view
     */
	public CircleChildLabelView(Context context, final LabelStyle mStyle) {
		super(context);

		mContext = context;
		this.style = mStyle;

		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if(inflater!=null){
			inflater.inflate(R.layout.fragment_circles_lable_child_view, this);
		}

		ImageView mbackImageView = (ImageView)findViewById(R.id.circle_label_back_ImageView);
		// Only width and height are copied from the inflated params, so the alignment rules added
		// below are the only ones on the image.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mbackImageView.getLayoutParams());

		if(style == LabelStyle.TOP_LEFT){
			// -1 is RelativeLayout.TRUE, so each addRule call turns on alignment to that parent
			// edge.
			params.addRule(ALIGN_PARENT_LEFT, -1);
			params.addRule(ALIGN_PARENT_TOP, -1);

			mbackImageView.setImageResource(R.drawable.hh_mycircle_top_circle_normal);
		} else if(style == LabelStyle.TOP_RIGHT){
			params.addRule(ALIGN_PARENT_RIGHT, -1);
			params.addRule(ALIGN_PARENT_TOP, -1);

			mbackImageView.setImageResource(R.drawable.hh_mycircle_top_right_circle_normal);
		} else if(style == LabelStyle.BOTTOM_LEFT){
			params.addRule(ALIGN_PARENT_LEFT, -1);
			params.addRule(ALIGN_PARENT_BOTTOM, -1);

			mbackImageView.setImageResource(R.drawable.hh_mycircle_bottom_left_circle_normal);
		} else if(style == LabelStyle.BOTTOM_RIGHT){
			params.addRule(ALIGN_PARENT_RIGHT, -1);
			params.addRule(ALIGN_PARENT_BOTTOM, -1);
			mbackImageView.setImageResource(R.drawable.hh_mycircle_bottom_circle_normal);
		}

		mbackImageView.setLayoutParams(params);

		TextView mbackTextView = (TextView)findViewById(R.id.circle_label_back_TextView);
		params = new RelativeLayout.LayoutParams(mbackTextView.getLayoutParams());
		// Left styles pin the text left with a left margin; TOP_RIGHT and BOTTOM_RIGHT pin it
		// right with the same margin on the right.
		if(style == LabelStyle.TOP_LEFT || style == LabelStyle.BOTTOM_LEFT){
			params.addRule(ALIGN_PARENT_LEFT, -1);
			params.setMargins(getResources().getDimensionPixelOffset(R.dimen.circles_sub_label_margin), 0, 0, 0);

		}else{
			params.addRule(ALIGN_PARENT_RIGHT, -1);
			params.setMargins(0, 0, getResources().getDimensionPixelOffset(R.dimen.circles_sub_label_margin), 0);
		}

		// Bottom labels push the text down by the padding dimension; top labels keep the padding
		// from the layout.
		if(style == LabelStyle.BOTTOM_RIGHT || style == LabelStyle.BOTTOM_LEFT){
			mbackTextView.setPadding(0, getResources().getDimensionPixelOffset(R.dimen.circles_sub_label_padding), 0, 0);
		}

		mbackTextView.setLayoutParams(params);
	}

	/**
	 * Does the same layout work as the two-argument constructor, then applies the text.
	 */
	public CircleChildLabelView(Context context, final LabelStyle mStyle, final String text) {
		this(context, mStyle);
		setLabelText(text);

	}

	// Set the label text
	public void setLabelText(final String text){
		// Null is ignored, leaving the current text in place.
		if(text!=null) {
			TextView mbackTextView = (TextView) findViewById(R.id.circle_label_back_TextView);
			mbackTextView.setText(text);
		}
	}

	public enum LabelStyle{
		TOP_LEFT,
		TOP_RIGHT,
		BOTTOM_RIGHT,
		BOTTOM_LEFT
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Returning true consumes every touch, so the event stops here instead of passing back to
		// the parent.
		return true;
	}
}
