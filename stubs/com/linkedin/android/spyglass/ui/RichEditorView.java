// Stand-in for Spyglass' ui.RichEditorView (the served 3.0.1 is androidx and lacks members the app
// calls): an EditText whose text is a MentionsEditable, with a suggestions list (its own, below
// the EditText, or the ListView given to setListView). Typing "@abc" sends the QueryToken "@abc" to
// the QueryTokenReceiver; the results it hands to onReceiveSuggestionsResult for that token are
// listed through the SuggestionsListBuilder, shown only when there are suggestions; choosing one
// replaces "@abc" with the mention's full text, covered by a MentionSpan, and a space.
package com.linkedin.android.spyglass.ui;

import android.content.Context;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.linkedin.android.spyglass.mentions.MentionSpan;
import com.linkedin.android.spyglass.mentions.Mentionable;
import com.linkedin.android.spyglass.mentions.MentionsEditable;
import com.linkedin.android.spyglass.suggestions.SuggestionsResult;
import com.linkedin.android.spyglass.suggestions.interfaces.Suggestible;
import com.linkedin.android.spyglass.suggestions.interfaces.SuggestionsListBuilder;
import com.linkedin.android.spyglass.tokenization.QueryToken;
import com.linkedin.android.spyglass.tokenization.interfaces.QueryTokenReceiver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RichEditorView extends LinearLayout {

    private final EditText mEditText;
    private ListView mListView;
    private QueryTokenReceiver mQueryTokenReceiver;
    private SuggestionsListBuilder mSuggestionsListBuilder;
    private final Map<String, SuggestionsResult> mResults = new LinkedHashMap<String, SuggestionsResult>();
    private final List<Suggestible> mSuggestions = new ArrayList<Suggestible>();
    private QueryToken mQueryToken;
    private int mTokenStart;
    private int mEditEnd;
    private boolean mInserting;

    private final BaseAdapter mAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return mSuggestions.size();
        }

        @Override
        public Object getItem(int position) {
            return mSuggestions.get(position);
        }

        @Override
        public long getItemId(int position) {
            return mSuggestions.get(position).getSuggestibleId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return mSuggestionsListBuilder.getView(mSuggestions.get(position), convertView, parent, getContext(),
                    LayoutInflater.from(getContext()), getResources());
        }
    };

    public RichEditorView(Context context) {
        this(context, null);
    }

    public RichEditorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RichEditorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        mEditText = new EditText(context);
        mEditText.setEditableFactory(new Editable.Factory() {
            @Override
            public Editable newEditable(CharSequence source) {
                return new MentionsEditable(source);
            }
        });
        mEditText.setText("");
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mEditEnd = start + count;
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!mInserting) {
                    onTextEdited();
                }
            }
        });
        addView(mEditText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        ListView listView = new ListView(context);
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setListView(listView);
    }

    public MentionsEditable getText() {
        return (MentionsEditable) mEditText.getText();
    }

    public void setText(CharSequence text) {
        mEditText.setText(text);
    }

    public List<MentionSpan> getMentionSpans() {
        return getText().getMentionSpans();
    }

    public void addTextChangedListener(TextWatcher watcher) {
        mEditText.addTextChangedListener(watcher);
    }

    public void setHint(CharSequence hint) {
        mEditText.setHint(hint);
    }

    public void setMaxLines(int maxLines) {
        mEditText.setMaxLines(maxLines);
    }

    public void setEditTextBackground(int resId) {
        mEditText.setBackgroundResource(resId);
    }

    public void setEditTextShouldWrapContent(boolean wrap) {
        mEditText.getLayoutParams().height = wrap ? LayoutParams.WRAP_CONTENT : LayoutParams.MATCH_PARENT;
        mEditText.requestLayout();
    }

    // This stand-in has no character counter to show.
    public void displayTextCounter(boolean display) {
    }

    public void setQueryTokenReceiver(QueryTokenReceiver receiver) {
        mQueryTokenReceiver = receiver;
    }

    public void setSuggestionsListBuilder(SuggestionsListBuilder builder) {
        mSuggestionsListBuilder = builder;
    }

    public void setListView(ListView listView) {
        if (mListView != null) {
            mListView.setVisibility(GONE);
        }
        mListView = listView;
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Suggestible suggestion = mSuggestions.get(position);
                if (suggestion instanceof Mentionable) {
                    insertMention((Mentionable) suggestion);
                }
            }
        });
        mListView.setVisibility(mSuggestions.isEmpty() ? GONE : VISIBLE);
    }

    public void onReceiveSuggestionsResult(SuggestionsResult result, String bucket) {
        // A result for a token that is no longer being typed is dropped.
        if (mQueryToken == null || !mQueryToken.getTokenString().equals(result.getQueryToken().getTokenString())) {
            return;
        }
        mResults.put(bucket, result);
        mSuggestions.clear();
        mSuggestions.addAll(mSuggestionsListBuilder.buildSuggestions(mResults, mQueryToken.getTokenString()));
        showSuggestions();
    }

    // Looks for "@word" ending where the text was just edited: the '@' starts a word and the word
    // is not part of a mention yet.
    private void onTextEdited() {
        MentionsEditable text = getText();
        int end = Math.min(mEditEnd, text.length());
        int start = end;
        while (start > 0 && text.charAt(start - 1) != '@' && !Character.isWhitespace(text.charAt(start - 1))) {
            start--;
        }
        int at = start - 1;
        if (at < 0 || text.charAt(at) != '@' || end == start
                || (at > 0 && !Character.isWhitespace(text.charAt(at - 1)))
                || text.getSpans(at, end, MentionSpan.class).length > 0) {
            clearSuggestions();
            return;
        }
        QueryToken token = new QueryToken(text.subSequence(at, end).toString());
        mTokenStart = at;
        if (mQueryToken != null && mQueryToken.getTokenString().equals(token.getTokenString())) {
            return;
        }
        clearSuggestions();
        mQueryToken = token;
        if (mQueryTokenReceiver != null) {
            // Spyglass' RichEditorView passes the bucket list returned by onQueryReceived to its
            // suggestions adapter, which uses it to track which buckets have yet to answer for the
            // token. This stub ignores the returned list.
            mQueryTokenReceiver.onQueryReceived(token);
        }
    }

    private void insertMention(Mentionable mention) {
        MentionsEditable text = getText();
        String name = mention.getTextForDisplayMode(Mentionable.MentionDisplayMode.FULL);
        int end = mTokenStart + mQueryToken.getTokenString().length();
        mInserting = true;
        text.replace(mTokenStart, end, name + " ");
        text.setSpan(new MentionSpan(mention), mTokenStart, mTokenStart + name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mEditText.setSelection(mTokenStart + name.length() + 1);
        mInserting = false;
        clearSuggestions();
    }

    private void clearSuggestions() {
        mQueryToken = null;
        mResults.clear();
        mSuggestions.clear();
        showSuggestions();
    }

    private void showSuggestions() {
        mAdapter.notifyDataSetChanged();
        mListView.setVisibility(mSuggestions.isEmpty() ? GONE : VISIBLE);
    }
}
