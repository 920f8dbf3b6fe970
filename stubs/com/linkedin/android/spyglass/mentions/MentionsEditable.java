// Stand-in for Spyglass' mentions.MentionsEditable (the served 3.0.1 is androidx and lacks members
// the app calls): the editor's text, whose mention spans are listed in text order.
package com.linkedin.android.spyglass.mentions;

import android.text.SpannableStringBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MentionsEditable extends SpannableStringBuilder {

    public MentionsEditable(CharSequence text) {
        super(text);
    }

    public List<MentionSpan> getMentionSpans() {
        List<MentionSpan> spans = new ArrayList<MentionSpan>(Arrays.asList(getSpans(0, length(), MentionSpan.class)));
        Collections.sort(spans, new Comparator<MentionSpan>() {
            @Override
            public int compare(MentionSpan a, MentionSpan b) {
                return getSpanStart(a) - getSpanStart(b);
            }
        });
        return spans;
    }
}
