/*
 * Shows a validation message as a touch-blocking overlay that slides in from the top, stays about
 * two seconds and slides out. show sets the text, makes the view visible and starts the slide-in
 * animation. Its end listener calls hide, which starts the slide-out and sets the view GONE once
 * that finishes. The constructor must have inflated the layout, so that messageTextView is set
 * before show runs.
 */
package com.taltatia.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class MessageValidationView extends RelativeLayout {

  Context mContext;
  /**
   * Assigned only when an inflater was found; show uses it without a null check.
   */
  TextView messageTextView;
  
  public MessageValidationView(Context context, AttributeSet attrs) {
    super(context, attrs);
    mContext = context;
    final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    if (inflater != null) {
      View view = inflater.inflate(R.layout.message_validation_overlay, this);
      
      messageTextView = (TextView) view.findViewById(R.id.message_validation_detailTextView);
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Swallow touches so views underneath the overlay cannot be used
    return true;
  }

  public void show(String text) {
    messageTextView.setText(text);
    setVisibility(View.VISIBLE);
    
   // Slide in, then start hiding once the animation has finished
     Animation mAnimation = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_top_one);
     startAnimation(mAnimation);
     // Attached just after startAnimation; the animation only advances on later frames, so
     // onAnimationEnd is still delivered here.
     mAnimation.setAnimationListener(new Animation.AnimationListener() {

      @Override
      public void onAnimationStart(Animation animation) {
        
      }

      @Override
      public void onAnimationRepeat(Animation animation) {
        
      }

      @Override
      public void onAnimationEnd(Animation animation) {
        hide();

      }
       
     });
  }

  public void hide() {
    Animation mAnimation = AnimationUtils.loadAnimation(mContext, R.anim.slide_out_top_one);
    // A 2000 ms offset keeps the message readable for two seconds after slide-in before it leaves.
    mAnimation.setStartOffset(2000);
    startAnimation(mAnimation);
    mAnimation.setAnimationListener(new Animation.AnimationListener() {

      @Override
      public void onAnimationStart(Animation animation) {
        
      }

      @Override
      public void onAnimationRepeat(Animation animation) {
        
      }

      @Override
      public void onAnimationEnd(Animation animation) {
        // Set only after slide-out completes, so the view is not removed mid-animation.
        setVisibility(View.GONE);
      }
       
     });
  }
}
