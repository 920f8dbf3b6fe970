/*
 * Draws its bitmap cut to the view's size and passed through ImageUtils.getRoundedCornerBitmap, in
 * place of the normal ImageView drawing. onDraw scales the bitmap to cover the view when it is
 * larger in both dimensions and otherwise stretches it to the view size. It then crops the excess
 * and draws the result at the origin.
 */
package com.valnetia.life.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.valnetia.life.applications.CommonApplication;

/**
 * Create a round corner bitmap top left and right varries from the original bitmap to scaled bitmap
 *
 *
 */
public class ImageViewRoundedCenterCrop extends ImageView {

	public ImageViewRoundedCenterCrop(Context context) {
	    super(context);
	}

	public ImageViewRoundedCenterCrop(Context context, AttributeSet attrs) {
	    super(context, attrs);
	}

	public ImageViewRoundedCenterCrop(Context context, AttributeSet attrs,
	        int defStyle) {
	    super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {

	    BitmapDrawable drawable = null;
		// A drawable that is not a BitmapDrawable throws here; the exception is dropped and the
		// null check below skips drawing.
		try{
			drawable = (BitmapDrawable)getDrawable();
		} catch(Exception ignored) {}

	    if (drawable == null || drawable.getBitmap()==null || getWidth() == 0 || getHeight() == 0) {
	        return;
	    }
	    Bitmap fullSizeBitmap = drawable.getBitmap();

	    float maxWidth = getMeasuredWidth();
	    float maxHeight = getMeasuredHeight();

		float actualWidth = fullSizeBitmap.getWidth();
		float actualHeight = fullSizeBitmap.getHeight();

		float imgRatio = actualWidth / actualHeight;
		float maxRatio = maxWidth / maxHeight;

		final float height = 0;
		
		if(actualHeight==0){
			CommonApplication.getInstance().logDebug("0");
		}

		// width and height values are set maintaining the aspect ratio of the image
		if (actualHeight > maxHeight && actualWidth > maxWidth) {
			// Example: view 200x100, bitmap 400x400. imgRatio 1 < maxRatio 2, so the scale is
			// 200/400 = 0.5, giving 200x200: the width fits and the extra height is cropped below.
			if(imgRatio < maxRatio) {
				imgRatio = maxWidth / actualWidth;
				actualHeight = (int)(imgRatio * actualHeight);
				actualWidth = (int)maxWidth;				
			} else if(imgRatio > maxRatio) {
				imgRatio = maxHeight / actualHeight;
				actualWidth = (int)(imgRatio * actualWidth);
				actualHeight = (int)maxHeight;
			} else {
				actualHeight = (int)maxHeight;
				actualWidth = (int)maxWidth;
			}
		} else {
			// A bitmap not larger than the view in both dimensions is stretched to exactly the
			// view size, so no crop follows.
			actualHeight = (int)maxHeight;
			actualWidth = (int)maxWidth;
		}
	    
		// A scaled side that truncated to 0 falls back to the view size, since createScaledBitmap
		// rejects zero dimensions.
		if(actualHeight == height)
			actualHeight = (int)maxHeight;
		else if(actualWidth == 0)
			actualWidth = (int)maxWidth;
		
		Bitmap mScaledBitmap = Bitmap.createScaledBitmap(fullSizeBitmap, (int)actualWidth, (int)actualHeight, true);

	    if (actualHeight == maxHeight && actualWidth == maxWidth) { 
	    		//do nothing
	    } else if(actualHeight == maxHeight && actualWidth != maxWidth) {
	    	//center crop horizontal
	        float excessWidthP = (actualWidth - maxWidth) / 2;
	        mScaledBitmap = Bitmap.createBitmap(mScaledBitmap, (int)excessWidthP, 0, (int)maxWidth, (int)maxHeight);
	        actualWidth = maxWidth;
	    } else if(actualWidth == maxWidth && actualHeight != maxHeight) {
	    	//center crop vertical
	        float excessHeightP = (actualHeight - maxHeight) / 2;
	        // Continuing the example, the excess is (200 - 100) / 2 = 50, so rows 50 to 149 are
	        // kept.
	        mScaledBitmap = Bitmap.createBitmap(mScaledBitmap, 0, (int)excessHeightP, (int)maxWidth, (int)maxHeight);
	        actualHeight = maxHeight;
	    } else {
	        // When neither side equals the view size, the top-left view-sized region is taken.
	        mScaledBitmap = Bitmap.createBitmap(mScaledBitmap, 0, 0, (int)maxWidth, (int)maxHeight);
	    }
	    
	    Bitmap roundBitmap = ImageUtils.getRoundedCornerBitmap(getContext(), mScaledBitmap, 18, (int)actualWidth, (int)actualHeight,false, false, false, false);
	    canvas.drawBitmap(roundBitmap, 0, 0, null);
	  }
	
}
