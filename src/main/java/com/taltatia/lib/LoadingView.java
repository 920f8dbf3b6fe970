/*
 * Full-screen loading overlay. The constructor inflates loading_overlay into this layout. show
 * makes the overlay visible and starts the frame animation set as the image's background; hide
 * stops that animation and removes the view from layout. Touches are consumed while it is shown.
 */
package com.taltatia.lib;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class LoadingView extends RelativeLayout {

  public LoadingView(Context context, AttributeSet attrs) {
    super(context, attrs);
    final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    if (inflater != null) {
      inflater.inflate(R.layout.loading_overlay, this);
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Swallow touches so views underneath the overlay cannot be used
    return true;
  }

  public void show() {
    setVisibility(View.VISIBLE);
    ImageView loadingImageView = (ImageView) findViewById(R.id.loading_imageView);
    // The cast requires loading_imageView's background to be an AnimationDrawable.
    AnimationDrawable frameAnimation = (AnimationDrawable) loadingImageView.getBackground();
    frameAnimation.start();
  }

  /**
   * The text argument is not used here; this behaves the same as show().
   */
  public void showWithText(String text) {
    show();
  }

  public void hide() {
    ImageView loadingImageView = (ImageView) findViewById(R.id.loading_imageView);

    AnimationDrawable frameAnimation = (AnimationDrawable) loadingImageView.getBackground();
    frameAnimation.stop();
    // GONE rather than INVISIBLE, so the overlay takes no space in its parent.
    setVisibility(View.GONE);
  }
}
