package com.taltatia.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

/**
 * The "no network connection" banner. Its title and detail text come from message_overlay; show()
 * slides it in and then out again, like MessageValidationView.
 */
public class MessageView extends RelativeLayout {

  Context mContext;

  public MessageView(Context context) {
    this(context, null);
  }

  public MessageView(Context context, AttributeSet attrs) {
    super(context, attrs);
    mContext = context;
    final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    if (inflater != null) {
      inflater.inflate(R.layout.message_overlay, this);
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Swallow touches so views underneath the overlay cannot be used
    return true;
  }

  public void show() {
    setVisibility(View.VISIBLE);

    // Slide in, then start hiding once the animation has finished
    Animation mAnimation = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_top_one);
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
    startAnimation(mAnimation);
  }

  public void hide() {
    Animation mAnimation = AnimationUtils.loadAnimation(mContext, R.anim.slide_out_top_one);
    // The message stays readable for about two seconds before it slides out.
    mAnimation.setStartOffset(2000);
    mAnimation.setAnimationListener(new Animation.AnimationListener() {

      @Override
      public void onAnimationStart(Animation animation) {
      }

      @Override
      public void onAnimationRepeat(Animation animation) {
      }

      @Override
      public void onAnimationEnd(Animation animation) {
        setVisibility(View.GONE);
      }
    });
    startAnimation(mAnimation);
  }
}
