// Stand-in for Spyglass' mentions.MentionSpan (the served 3.0.1 is androidx and lacks members the
// app calls): marks the text of a mention and carries what it mentions.
package com.linkedin.android.spyglass.mentions;

import android.text.style.ClickableSpan;
import android.view.View;

public class MentionSpan extends ClickableSpan {

    private final Mentionable mMention;

    public MentionSpan(Mentionable mention) {
        mMention = mention;
    }

    public Mentionable getMention() {
        return mMention;
    }

    @Override
    public void onClick(View widget) {
    }
}
