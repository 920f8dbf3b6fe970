/*
 * Restyles the Twitter login button: each of the three constructors keeps the context and runs the
 * same styling step, so the button looks the same however it is created.
 */
package com.valnetia.life.common;

import android.content.Context;
import android.util.AttributeSet;

import com.valnetia.life.R;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;

public  class TwitterCustomLoginButton extends TwitterLoginButton {

    private Context mContext;

    public TwitterCustomLoginButton(final Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    public TwitterCustomLoginButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    public TwitterCustomLoginButton(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        init();
    }

    private void init() {
        // The layout editor's preview skips the styling, so it draws the plain parent button.
        if (!isInEditMode()) {
            // Removes the parent's icons before the background and text are applied.
            setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            setBackgroundResource(R.drawable.settings_rounded_button_background);
            // setTextSize with a float uses scaled pixels, so this is 18sp.
            setTextSize(18f);
            // Equal left and right padding from one dimension resource, with zero top and bottom
            // padding.
            setPadding((int)getResources().getDimension(R.dimen.facebook_connect_button_padding_left_right), 0, (int)getResources().getDimension(R.dimen.facebook_connect_button_padding_left_right), 0);
            setTextColor(getResources().getColor(R.color.White));
            setText(R.string.connect);
        }
    }
}
