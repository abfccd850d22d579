/*
 * Runs a substring search over the documentation text held by MainActivity's shared Documentation
 * and lists matching headlines. onCreate takes the query from a search intent, saves it as a
 * recent query for the toolbar suggestions, and starts a SearchTask whose progress dialog covers
 * the screen. The task filters in the background, then fills the list or shows a no-result alert
 * on the UI thread. Tapping a headline looks up its filename and starts MainActivity with it as
 * the "filename" extra.
 */
package com.pritatro.laravel53documentation;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SearchResultsActivity extends AppCompatActivity {

    private static final String TAG = SearchResultsActivity.class.getSimpleName();
    Context mContext;
    ListView mSearchResultsListView;
    String mQueryString;
    /**
     * Map of the whole documentation, fetched on the first search run and reused afterwards by
     * this instance.
     */
    HashMap<String, String> mDocumentationHashMap;
    SearchTask mSearchTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_results);

        Toolbar mToolbar = findViewById(R.id.search_results_toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        mContext = getApplicationContext();
        Intent searchIntent = getIntent();
        // Only a search intent supplies the query; it is also saved in the recent-suggestions
        // store that MainActivity's search box reads.
        if (Intent.ACTION_SEARCH.equals(searchIntent.getAction())) {
            mQueryString = searchIntent.getStringExtra(SearchManager.QUERY);
            getSupportActionBar().setTitle(mQueryString);

            SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this,
                    SearchableProvider.AUTHORITY, SearchableProvider.MODE);
            suggestions.saveRecentQuery(mQueryString, null);
        }

        mSearchResultsListView = findViewById(R.id.list_view_search_results);
        mSearchResultsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object i = parent.getItemAtPosition(position);
                if (i != null) {
                    String headline = i.toString();
                    // The headline shown in the row is mapped back to its filename through the
                    // String overload.
                    String filename = MainActivity.mDocumentation.filename(headline);

                    // Create Intent to open MainActivity and reload documentation
                    Intent openDocumentationIntent = new Intent(SearchResultsActivity.this, MainActivity.class);
                    openDocumentationIntent.putExtra("filename", filename);
                    startActivity(openDocumentationIntent);

                }
            }
        });

        mSearchTask = new SearchTask();
        mSearchTask.execute();
    }

    @Override
    protected void onDestroy() {
        // A search still running is dropped with its dialog, so no window of this screen leaks.
        mSearchTask.cancel(true);
        mSearchTask.mProgressDialog.dismiss();
        super.onDestroy();
    }

    private class SearchTask extends AsyncTask<Void, Void, Void> {

        ProgressDialog mProgressDialog;

        /**
         * Written in doInBackground and read in onPostExecute, which runs after it on the UI
         * thread.
         */
        ArrayList<String> mSearchResults;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Indeterminate and not cancelable, so the user waits until onPostExecute dismisses
            // it, or until onDestroy does.
            mProgressDialog = ProgressDialog.show(SearchResultsActivity.this, "Searching", "Please wait...", true, false);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            mProgressDialog.dismiss();
            // With no hits an alert appears whose only button leaves this screen through the
            // normal back handling.
            if (mSearchResults.size() == 0) {
                new AlertDialog.Builder(SearchResultsActivity.this)
                        .setTitle(String.format("We didn't find any result for \"%s\". Sorry!", mQueryString))
                        .setPositiveButton("GO BACK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                SearchResultsActivity.this.onBackPressed();
                            }
                        })
                        .show();

            } else {
                // Rows show the headlines in the map's iteration order, which a HashMap does not
                // define.
                ArrayAdapter adapter = new ArrayAdapter<String>(SearchResultsActivity.this,
                        android.R.layout.simple_list_item_1,
                        mSearchResults
                );

                mSearchResultsListView.setAdapter(adapter);
            }

        }

        @Override
        protected Void doInBackground(Void... params) {

            if (mDocumentationHashMap == null) {
                mDocumentationHashMap = MainActivity.mDocumentation.getDocumentation();
            }

            mSearchResults = new ArrayList<>();

            for (Map.Entry m : mDocumentationHashMap.entrySet()) {
                // A plain case-sensitive substring check on the page text, so a query "route"
                // misses a page that only has "Route". The key goes to the same headline lookup
                // MainActivity feeds with a filename, and entries without a headline are left out.
                if (m.getValue().toString().contains(mQueryString)) {
                    String headline = MainActivity.mDocumentation.headline(m.getKey().toString());
                    if (headline != null) {
                        mSearchResults.add(headline);
                    }
                }
            }

            return null;
        }
    }
}
