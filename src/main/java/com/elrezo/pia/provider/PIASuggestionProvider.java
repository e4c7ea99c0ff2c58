/*
 * A recent-search suggestion provider that stores past query strings; the authority passed to
 * setupSuggestions has to match the one declared for this provider.
 */
package com.elrezo.pia.provider;

import android.content.SearchRecentSuggestionsProvider;

public class PIASuggestionProvider extends SearchRecentSuggestionsProvider
{
	public final static int MODE = DATABASE_MODE_QUERIES;
	
    public PIASuggestionProvider()
    {
        setupSuggestions("com.elrezo.pia.provider.premium.PIASuggestionProvider", MODE);
    }
}
