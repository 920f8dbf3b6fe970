package com.taltatia.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that draws its image center-cropped into the largest circle that fits the view.
 * The drawable itself is left as set, so getDrawable() still returns the BitmapDrawable.
 */
public class CircularImageView extends ImageView {

  private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final Matrix mMatrix = new Matrix();

  public CircularImageView(Context context) {
    super(context);
  }

  public CircularImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    Drawable drawable = getDrawable();
    int width = getWidth() - getPaddingLeft() - getPaddingRight();
    int height = getHeight() - getPaddingTop() - getPaddingBottom();
    if (drawable == null || width <= 0 || height <= 0) {
      return;
    }

    Bitmap bitmap;
    if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
      bitmap = ((BitmapDrawable) drawable).getBitmap();
    } else {
      // Other drawables (colours, placeholders) are first drawn at the view's size.
      bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
      Canvas bitmapCanvas = new Canvas(bitmap);
      drawable.setBounds(0, 0, width, height);
      drawable.draw(bitmapCanvas);
    }

    // Scale so the bitmap covers the view, and center it.
    float scale = Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
    mMatrix.setScale(scale, scale);
    mMatrix.postTranslate(getPaddingLeft() + (width - bitmap.getWidth() * scale) / 2f,
        getPaddingTop() + (height - bitmap.getHeight() * scale) / 2f);
    BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
    shader.setLocalMatrix(mMatrix);
    mPaint.setShader(shader);

    canvas.drawCircle(getPaddingLeft() + width / 2f, getPaddingTop() + height / 2f, Math.min(width, height) / 2f, mPaint);
  }
}
