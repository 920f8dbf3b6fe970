package com.valnetia.life.common;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.Marker;

/**
 * Touch listener for a button inside a map info window (fed by MapWrapperLayout). A press shows
 * bgDrawablePressed, a release inside the button shows bgDrawableNormal again and confirms the
 * click. The info window is redrawn after each change, since the map shows it as a picture.
 */
public abstract class OnInfoWindowElemTouchListener implements View.OnTouchListener {

    private final View view;
    private final Drawable bgDrawableNormal;
    private final Drawable bgDrawablePressed;
    private Marker marker;
    private boolean pressed = false;

    public OnInfoWindowElemTouchListener(View view, Drawable bgDrawableNormal, Drawable bgDrawablePressed) {
        this.view = view;
        this.bgDrawableNormal = bgDrawableNormal;
        this.bgDrawablePressed = bgDrawablePressed;
    }

    public void setMarker(Marker marker) {
        this.marker = marker;
    }

    @Override
    public boolean onTouch(View vv, MotionEvent event) {
        boolean inside = 0 <= event.getX() && event.getX() <= view.getWidth() && 0 <= event.getY() && event.getY() <= view.getHeight();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (inside) {
                    setPressed(true);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (pressed && inside) {
                    setPressed(false);
                    onClickConfirmed(view, marker);
                } else {
                    setPressed(false);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!inside) {
                    setPressed(false);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                break;
        }
        return false;
    }

    private void setPressed(boolean isPressed) {
        if (pressed == isPressed) {
            return;
        }
        pressed = isPressed;
        view.setBackground(isPressed ? bgDrawablePressed : bgDrawableNormal);
        // setMarker is not called for every button, so there may be no marker to redraw.
        if (marker != null) {
            marker.showInfoWindow();
        }
    }

    /**
     * Called when the button was pressed and released inside its bounds.
     */
    protected abstract void onClickConfirmed(View v, Marker marker);
}
