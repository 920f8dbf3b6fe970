// Stand-in for Spyglass' suggestions.interfaces.SuggestionsListBuilder (the served 3.0.1 is
// androidx and lacks members the app calls): turns the latest results into the suggestions list
// and its rows.
package com.linkedin.android.spyglass.suggestions.interfaces;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.linkedin.android.spyglass.suggestions.SuggestionsResult;

import java.util.List;
import java.util.Map;

public interface SuggestionsListBuilder {

    List<Suggestible> buildSuggestions(Map<String, SuggestionsResult> latestResults, String currentTokenString);

    View getView(Suggestible suggestion, View convertView, ViewGroup parent, Context context,
                 LayoutInflater inflater, Resources resources);
}
