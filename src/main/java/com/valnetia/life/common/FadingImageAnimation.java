/*
 * Steps a pair of image views through a list of drawable ids: the front view shows the current
 * image and the back view the next one, wrapping to the first. Each step runs a slight zoom, then
 * fades the front out to reveal the back, and the end listener starts the next step. The cycle
 * stops after the last image unless forever is true.
 */
package com.valnetia.life.common;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

/**
 * 
 * Class for animation layer for my circles view. 
 *
 */

public class FadingImageAnimation {

	private int[] mimages;
	/**
	 * Index of the image on the front view; changeImagesArray reuses it, so a new array must have
	 * more than index entries.
	 */
	private int index;
	
	private Animation fadeIn;
	private Animation fadeOut;
	private ScaleAnimation littleZoom;
	private AnimationSet animation;

	private int timeBetween = 3000;
	private int fadeOutDuration = 1000;
	private ImageView mbackImageView;
	private ImageView mfrontImageView;
	
	public FadingImageAnimation(int[] mImages, ImageView mfrontImageView,ImageView mbackImageView)
	{
		this.mimages = mImages;
		this.mfrontImageView = mfrontImageView;
		this.mbackImageView = mbackImageView;
	}
	public void changeImagesArray(int[] mImages)
	{
		this.mimages = mImages;
		mfrontImageView.setImageResource(mimages[index]);
		if(mimages.length-1 > index)
		{
			mbackImageView.setImageResource(mimages[index+1]);
		}
		else{
			mbackImageView.setImageResource(mimages[0]);
		}
	}
	
	public void animateAlphaAndZoom(final int imageIndex,final boolean forever)
	{
		index = imageIndex;
		mfrontImageView.setImageResource(mimages[imageIndex]);
		if(mimages.length-1 > imageIndex)
		{
			mbackImageView.setImageResource(mimages[imageIndex+1]);
		}
		else{
			mbackImageView.setImageResource(mimages[0]);
		}
		
		fadeIn = new AlphaAnimation(0.99f, 1.0f);
        fadeIn.setInterpolator(new LinearInterpolator());
        fadeIn.setDuration(1000);
        
        // Grows 3% around the center, starting at 600 ms and lasting fadeOutDuration + timeBetween
        // = 4000 ms, so it ends at 4600 ms.
        littleZoom = new ScaleAnimation(1.0f, 1.03f, 1.0f, 1.03f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        littleZoom.setInterpolator(new LinearInterpolator());
        littleZoom.setStartOffset(600);
        littleZoom.setDuration(fadeOutDuration + timeBetween);
        
		fadeOut = new AlphaAnimation(1.0f, 0.0f);
		fadeOut.setInterpolator(new AccelerateInterpolator());
        // The fade starts at 4000 ms and lasts 1000 ms, ending the set at 5000 ms with the back
        // view's next image showing.
        fadeOut.setStartOffset(4000);
        fadeOut.setDuration(fadeOutDuration);

		animation = new AnimationSet(true);
        animation.addAnimation(fadeIn);
        animation.addAnimation(fadeOut);
        animation.addAnimation(littleZoom);
        animation.setRepeatCount(1);
        
        mfrontImageView.setAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// With 3 images, indices 0 and 1 advance to the next one; index 2 restarts at 0
				// only when forever is true, otherwise the cycle ends.
				if(mimages.length-1 > imageIndex)
				{
					animateAlphaAndZoom(imageIndex+1,forever);
				}else if(forever){
					animateAlphaAndZoom(0,forever);
				}
			}
        });
	}
}
