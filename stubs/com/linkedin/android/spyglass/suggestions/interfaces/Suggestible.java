// Stand-in for Spyglass' suggestions.interfaces.Suggestible (the served 3.0.1 is androidx and
// lacks members the app calls): an entry of the suggestions list.
package com.linkedin.android.spyglass.suggestions.interfaces;

import android.os.Parcelable;

public interface Suggestible extends Parcelable {

    int getSuggestibleId();

    String getSuggestiblePrimaryText();
}
