/*
 * Stores recent search queries under the fixed authority and mode that both activities pass to
 * SearchRecentSuggestions and the suggestion query URI.
 */
package com.pritatro.laravel53documentation;

import android.content.SearchRecentSuggestionsProvider;

public class SearchableProvider extends SearchRecentSuggestionsProvider {
    public final static String AUTHORITY = "com.pritatro.laravel53documentation.SearchableProvider";
    public final static int MODE = DATABASE_MODE_QUERIES;

    public SearchableProvider() {
        setupSuggestions(AUTHORITY, MODE);
    }
}
