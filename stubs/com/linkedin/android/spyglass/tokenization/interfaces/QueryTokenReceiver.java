// Stand-in for Spyglass' tokenization.interfaces.QueryTokenReceiver (the served 3.0.1 is androidx
// and lacks members the app calls): is told each new query token and returns the buckets it will
// answer in.
package com.linkedin.android.spyglass.tokenization.interfaces;

import com.linkedin.android.spyglass.tokenization.QueryToken;

import java.util.List;

public interface QueryTokenReceiver {

    List<String> onQueryReceived(QueryToken queryToken);
}
