/*
 * Shows one documentation page at a time in a WebView. A filename comes from the intent extra, the
 * drawer or a search result, and is read from the assets docs folder. Its markdown is patched,
 * converted to HTML by AndDown, patched again and wrapped in the www/index.html template. Two
 * filenames open in a Custom Tab instead. The toolbar search box pulls live suggestions from
 * SearchableProvider's recent-query store, a floating button asks for a store rating until
 * answered, and the static Documentation made in onCreate is shared with SearchResultsActivity.
 */
package com.pritatro.laravel53documentation;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.support.annotation.NonNull;
import android.support.customtabs.CustomTabsIntent;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import com.commonsware.cwac.anddown.AndDown;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Preference key that is true once the user answered the rating dialog with either button,
     * which keeps the button hidden on later launches.
     */
    public static final String PREF_APP_RATE = "app_rate";
    public static final String TAG = MainActivity.class.getSimpleName();
    AndDown mAndDown;
    Context mContext;
    Toolbar mToolbar;
    NavigationView mNavigationView;
    DrawerLayout mDrawer;
    WebView mDocumentationWebView;
    CursorAdapter mCursorAdapter;
    SharedPreferences sharedPreferences;
    /**
     * Editor created once in onCreate and reused by both dialog buttons; each write is followed by
     * apply.
     */
    SharedPreferences.Editor prefsEdit;
    FloatingActionButton mAppRateButton;

    /**
     * Static so SearchResultsActivity can reach the same instance; it is assigned only in
     * onCreate, so it stays null until this activity has been created in the process, and each new
     * MainActivity replaces it.
     */
    public static Documentation mDocumentation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mAndDown = new AndDown();
        mContext = getApplicationContext();
        mDocumentation = new Documentation(mContext);
        mToolbar = findViewById(R.id.toolbar);
        mNavigationView = findViewById(R.id.nav_view);
        mDrawer = findViewById(R.id.drawer_layout);
        mDocumentationWebView = findViewById(R.id.web_view_documentation);
        mAppRateButton = findViewById(R.id.fab_app_rate);

        setSupportActionBar(mToolbar);

        mNavigationView.setNavigationItemSelectedListener(this);
        // The toggle ties the toolbar's home button to the drawer; syncState sets its icon to
        // match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, mDrawer, mToolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        mDrawer.addDrawerListener(toggle);
        toggle.syncState();

        // Default page when the intent carries no "filename" extra; SearchResultsActivity sets
        // that extra when a result is tapped.
        String filename = "installation.md";

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // A null default keeps the fallback filename when the extra is absent.
            String newFilename = bundle.getString("filename", null);
            if (newFilename != null) {
                filename = newFilename;
            }
        }

        // JavaScript is turned on before the first load so scripts in the page template can run.
        mDocumentationWebView.getSettings().setJavaScriptEnabled(true);
        openDocumentation(filename);

        // The preferences and editor must exist before doAppRate reads and writes them, so these
        // lines stay above that call.
        sharedPreferences = this.getPreferences(MODE_PRIVATE);
        prefsEdit = sharedPreferences.edit();

        doAppRate();


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_search, menu);

        MenuItem searchItem = menu.findItem(R.id.menu_search);
        SearchView searchView = (SearchView) searchItem.getActionView();

        SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        // The adapter starts without a cursor; each keystroke swaps one in through changeCursor,
        // which also closes the previous cursor.
        mCursorAdapter = new SimpleCursorAdapter(
                this,
                R.layout.suggestion_item,
                null,
                new String[]{SearchManager.SUGGEST_COLUMN_TEXT_1},
                new int[]{R.id.textView_suggestion},
                CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER
        );

        searchView.setSuggestionsAdapter(mCursorAdapter);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String newText) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                // Each change queries the recent-suggestions store again, so the list follows the
                // typed text.
                Cursor c = getSuggestions(newText);
                mCursorAdapter.changeCursor(c);
                return false;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Builds the suggestion URI from the provider authority and the standard suggest path; the
     * typed text goes as the only selection argument while the selection itself stays null.
     */
    private Cursor getSuggestions(String newText) {
        ContentResolver contentResolver = getContentResolver();

        String strUri = "content://" + SearchableProvider.AUTHORITY + "/" + SearchManager.SUGGEST_URI_PATH_QUERY;
        Uri uri = Uri.parse(strUri);

        String selectionSyntax = null;

        return contentResolver.query(uri, null, selectionSyntax, new String[]{newText}, null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Clears every query that SearchResultsActivity saved under the same authority and
            // mode, so the suggestion list empties.
            case R.id.menu_search_history_clean:
                SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this,
                        SearchableProvider.AUTHORITY, SearchableProvider.MODE);
                suggestions.clearHistory();
                Toast.makeText(MainActivity.this, "Search history clean!", Toast.LENGTH_SHORT).show();
                break;
        }
        // Every item, handled here or not, is still passed on to the superclass.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Hides the button when the flag is already set; otherwise the dialog can be opened again and
     * again, since only its two buttons store the flag and closing it another way stores nothing.
     */
    private void doAppRate() {
        boolean appRate = sharedPreferences.getBoolean(PREF_APP_RATE, false);
        if (appRate) {
            mAppRateButton.setVisibility(View.INVISIBLE);
        }
        mAppRateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new AlertDialog.Builder(MainActivity.this)
                        .setTitle(String.format("Rate %s", getString(R.string.app_name)))
                        .setMessage(String.format(
                                "If you enjoy using %s, would you mind taking a moment to rate it? It won’t take more than a minute. Thanks for your support!",
                                getString(R.string.app_name)
                        ))
                        .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mAppRateButton.setVisibility(View.INVISIBLE);
                                // Both answers set the same flag, so "NO" and "YES" equally stop
                                // further prompts.
                                prefsEdit.putBoolean(PREF_APP_RATE, true);
                                prefsEdit.apply();
                            }
                        })
                        .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mAppRateButton.setVisibility(View.INVISIBLE);
                                prefsEdit.putBoolean(PREF_APP_RATE, true);
                                prefsEdit.apply();

                                // Open the app's page in the market app to rate it
                                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                                // If no app handles the market scheme, startActivity throws
                                // ActivityNotFoundException and only a toast is shown; the flag
                                // stays set either way.
                                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                                try {
                                    startActivity(goToMarket);
                                } catch (ActivityNotFoundException e) {
                                    Toast.makeText(mContext, "unable to find market app", Toast.LENGTH_LONG).show();
                                }
                            }
                        })
                        .show();

            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first and only leaves the activity when the drawer is already
        // closed.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {

        int id = item.getItemId();
        // The drawer item id is boxed into the Integer overload. Search results look the filename
        // up by headline String instead.
        String filename = mDocumentation.filename(id);
        openDocumentation(filename);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        // Returning true marks the tapped item as selected in the drawer.
        return true;
    }

    /**
     * Two filenames are opened as web pages in a Custom Tab and leave the WebView and toolbar
     * untouched; every other filename is read from the assets docs folder and rendered in place.
     */
    private void openDocumentation(String filename) {

        CustomTabsIntent mCustomTabsIntent = new CustomTabsIntent.Builder().build();

        switch (filename) {
            case "apis.md":
                mCustomTabsIntent.launchUrl(this, Uri.parse("https://laravel.com/api/5.3/"));
                break;
            case "socialite.md":
                mCustomTabsIntent.launchUrl(this, Uri.parse("https://github.com/laravel/socialite"));
                break;
            default:
                String headline = mDocumentation.headline(filename);
                String htmlDocumentation = null;
                try {
                    String d = mDocumentation.readStream(getAssets().open("docs/" + filename));
                    String markdownDocumentation = d.replace("/docs/{{version}}/", "#/docs/{{version}}/");

                    // Unwrapping runs on the markdown before conversion so the content inside
                    // those divs gets converted too.
                    markdownDocumentation = replacerPatternDocumentation(markdownDocumentation);

                    // The javascript opener must be replaced before the bare fence, otherwise the
                    // second replace would consume its backticks and leave the word "javascript"
                    // in the text.
                    if ("elixir.md".equals(filename)) {
                        markdownDocumentation = markdownDocumentation.replace("```javascript", "<pre><code><strong>JAVASCRIPT</strong>");
                        markdownDocumentation = markdownDocumentation.replace("```", "</code></pre>");
                    }

                    htmlDocumentation = mAndDown.markdownToHtml(markdownDocumentation);

                } catch (IOException e) {
                    e.printStackTrace();
                }
                // A headline such as "A / B" gives title "B" with subtitle "A"; a headline without
                // exactly one separator is shown whole as the title.
                String[] headlineStrings = headline.split(" / ");
                if (headlineStrings.length == 2) {
                    getSupportActionBar().setTitle(headlineStrings[1]);
                    getSupportActionBar().setSubtitle(headlineStrings[0]);
                } else {
                    getSupportActionBar().setTitle(headline);
                }

                // The asset base URL lets relative references in the template resolve inside the
                // assets folder.
                mDocumentationWebView.loadDataWithBaseURL("file:///android_asset/", formattedDocumentation(htmlDocumentation), "text/html", "UTF-8", "");

                break;
        }
    }

    /**
     * Uses the template as a String.format pattern with the page HTML as its argument, so literal
     * percent signs in the template must be written as %%. On a read error the result is an empty
     * string and the WebView shows a blank page.
     */
    private String formattedDocumentation(String htmlDocumentation) {
        String template = "";

        try {
            String f = mDocumentation.readStream(getAssets().open("www/index.html"));
            template = String.format(f, replacerFormattedDocumentation(htmlDocumentation));
        } catch (IOException e) {
            e.printStackTrace();
        }

        return template;
    }

    /**
     * Each pattern lazily matches a markdown="1" div up to its first closing tag, across lines via
     * DOTALL. In every match the two known wrapper openings and each closing tag are removed, e.g.
     * a content-list div around a list leaves just the list. The matcher keeps scanning the text
     * it was created on, while replace swaps every identical occurrence in the newer string.
     */
    private String replacerPatternDocumentation(String markdownDocumentation) {
        String[] patternStrings = new String[]{
                "<div class=\"(.+?)\" markdown=\"1\">(.+?)</div>",
                "<div id=\"(.+?)\" markdown=\"1\">(.+?)</div>"
        };
        for (String s : patternStrings) {
            Pattern p = Pattern.compile(s, Pattern.DOTALL);
            Matcher m = p.matcher(markdownDocumentation);
            while (m.find()) {
                String matcherOriginal = m.group();
                String matcherTransformer = matcherOriginal;
                matcherTransformer = matcherTransformer.replace("<div class=\"content-list\" markdown=\"1\">", "");
                matcherTransformer = matcherTransformer.replace("<div id=\"collection-method-list\" markdown=\"1\">", "");
                matcherTransformer = matcherTransformer.replace("</div>", "");
                markdownDocumentation = markdownDocumentation.replace(matcherOriginal, matcherTransformer);
            }
        }
        return markdownDocumentation;
    }

    /**
     * Runs on the HTML after conversion: every pre and code tag, inline ones included, gets the
     * language-php class, the tip, note and video markers become bold labels, and both
     * collection-method attribute markers are dropped.
     */
    private String replacerFormattedDocumentation(String htmlDocumentation) {
        htmlDocumentation = htmlDocumentation.replace("<pre>", "<pre class=\"language-php\">");
        htmlDocumentation = htmlDocumentation.replace("<code>", "<code class=\"language-php\">");

        htmlDocumentation = htmlDocumentation.replace("{tip}", "<strong>TIPS & TRICK</strong>");
        htmlDocumentation = htmlDocumentation.replace("{note}", "<strong>NOTE</strong>");
        htmlDocumentation = htmlDocumentation.replace("{video}", "<strong>VIDEO</strong>");

        htmlDocumentation = htmlDocumentation.replace("{#collection-method .first-collection-method}", "");
        htmlDocumentation = htmlDocumentation.replace("{#collection-method}", "");


        return htmlDocumentation;
    }
}
