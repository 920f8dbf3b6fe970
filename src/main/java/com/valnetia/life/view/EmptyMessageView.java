/*
 * A RelativeLayout that inflates its own child layout and switches between three states: a text
 * message shown while the view is disabled, a refresh image shown while it is enabled, or
 * everything hidden.
 */
package com.valnetia.life.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnetia.life.R;

public class EmptyMessageView extends RelativeLayout {

    public EmptyMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflates the layout with this view as its parent, so the child views found by id below
        // live inside it.
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null)
            inflater.inflate(R.layout.layout_empty_message_view, this);
    }

    public void showMessageWithText(String text) {
        setVisibility(VISIBLE);
        findViewById(R.id.no_messageTextView).setVisibility(VISIBLE);
        findViewById(R.id.refereshImageView).setVisibility(GONE);
        // Long text is cut to its first 50 characters; a 60-character string shows characters 0 to
        // 49.
        if (text.length() > 50){
            ((TextView)findViewById(R.id.no_messageTextView)).setText(text.substring(0, 50));
        } else
            ((TextView)findViewById(R.id.no_messageTextView)).setText(text);
        // Disabled while a message is shown; it is enabled only in the image state.
        setEnabled(false);
    }

    public void showImage() {
        setVisibility(VISIBLE);
        findViewById(R.id.no_messageTextView).setVisibility(GONE);
        findViewById(R.id.refereshImageView).setVisibility(VISIBLE);
        setEnabled(true);
    }

    /**
     * Leaves the enabled flag as the last show call set it.
     */
    public void hide(){
        setVisibility(GONE);
        findViewById(R.id.no_messageTextView).setVisibility(GONE);
        findViewById(R.id.refereshImageView).setVisibility(GONE);
    }
}
