/*
 * Supplies the spyglass mention list with its rows. buildSuggestions flattens the latest results
 * of every bucket into one list, and getView fills one row per entry, reusing convertView when the
 * list passes one. Each suggestion is cast to StatusMentionSearchData, so every bucket must hold
 * only that type. The photo is loaded through the ImageLoader and options given to the
 * constructor, with its path resolved against the image root in Common.
 */
package com.valnetia.life.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.linkedin.android.spyglass.suggestions.SuggestionsResult;
import com.linkedin.android.spyglass.suggestions.interfaces.Suggestible;
import com.linkedin.android.spyglass.suggestions.interfaces.SuggestionsListBuilder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valnetia.life.R;
import com.valnetia.life.common.Common;
import com.valnetia.life.datamodel.StatusMentionSearchData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Builds the mention suggestion rows of the comment and status editors: the friend's photo and
 * name.
 */
public class CustomSuggestionListBuilder implements SuggestionsListBuilder {

    /**
     * Shared by every row this builder fills; the caller's loader and options are kept by
     * reference.
     */
    private ImageLoader mImageLoader;
    private DisplayImageOptions mDisplayImageOptions;

    public CustomSuggestionListBuilder(ImageLoader imageLoader, DisplayImageOptions options) {
        mImageLoader = imageLoader;
        mDisplayImageOptions = options;
    }

    /**
     * Every bucket's suggestions are listed, in the order the results arrived.
     */
    @Override
    public List<Suggestible> buildSuggestions(Map<String, SuggestionsResult> latestResults, String currentTokenString) {
        // Results are not filtered here against currentTokenString. addAll keeps duplicates, so a
        // friend found by two buckets shows twice, and an empty map gives an empty list.
        List<Suggestible> suggestions = new ArrayList<Suggestible>();
        for (SuggestionsResult result : latestResults.values()) {
            suggestions.addAll(result.getSuggestions());
        }
        return suggestions;
    }

    @Override
    public View getView(Suggestible suggestion, View convertView, ViewGroup parent, Context context,
                        LayoutInflater inflater, Resources resources) {
        View view = convertView;
        // attachToRoot is false so the list can add the row itself; a recycled convertView skips
        // inflation and has its contents overwritten below.
        if (view == null) {
            view = inflater.inflate(R.layout.suggestion_list_row, parent, false);
        }
        // Throws ClassCastException if a bucket holds any other Suggestible type.
        StatusMentionSearchData data = (StatusMentionSearchData) suggestion;
        ((TextView) view.findViewById(R.id.suggestion_row_name_textView)).setText(data.getFriendUserName());
        // Name and photo are both set on every call, so a reused row never keeps the previous
        // friend's values.
        mImageLoader.displayImage(Common.getImageUrl(data.getFriendImageUrl()),
                (ImageView) view.findViewById(R.id.suggestion_row_imageView), mDisplayImageOptions);
        return view;
    }
}
