/*
 * Drives MainActivity under Robolectric and checks what a user would see: the toolbar's title and
 * subtitle, the HTML handed to the WebView, the drawer, external links, search suggestions and the
 * rating prompt. Each test starts from open, which builds the activity from an Intent, and reads
 * results through html and assertPage; these helpers are package-visible so LaunchApp and
 * SearchResultsActivityTest reuse them. Tests that move the drawer or answer a dialog idle the
 * main looper before asserting, since the activity's reactions are posted there. Within one test,
 * preferences and search history persist across activities, which the suggestion and rating tests
 * rely on.
 */
package com.pritatro.laravel53documentation;

import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v7.widget.SearchView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Builds the launch Intent and takes the activity through setup to visible; a null filename
     * omits the extra, which launchOpensInstallation shows to give the Installation page.
     */
    static MainActivity open(String filename) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        if (filename != null) {
            intent.putExtra("filename", filename);
        }
        return Robolectric.buildActivity(MainActivity.class, intent).setup().visible().get();
    }

    static String html(MainActivity activity) {
        // Reads only the data of the last loadDataWithBaseURL call on the WebView, so a page shows
        // up here only if the activity loads it that way.
        return shadowOf(activity.mDocumentationWebView).getLastLoadDataWithBaseURL().data;
    }

    /**
     * Passing the page as the assertion message prints the whole HTML when a check fails; the
     * heading must match the h1 text exactly.
     */
    static void assertPage(MainActivity activity, String title, String subtitle, String heading) {
        assertEquals(title, activity.getSupportActionBar().getTitle());
        assertEquals(subtitle, activity.getSupportActionBar().getSubtitle());
        String html = html(activity);
        assertTrue(html, html.contains("<meta name=\"viewport\""));
        assertTrue(html, html.contains("<h1>" + heading + "</h1>"));
    }

    /** Lets the drawer's slide end: nothing draws here, so its computeScroll is called directly. */
    static void settleDrawer(MainActivity activity) {
        // Advancing the paused looper's clock lets the slide's posted steps run; computeScroll
        // then brings the drawer to its end position, and the last idle runs whatever the closing
        // posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.mDrawer.computeScroll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void launchOpensInstallation() {
        MainActivity activity = open(null);
        assertPage(activity, "Installation", "Getting Started", "Installation");
        assertEquals(View.VISIBLE, activity.mAppRateButton.getVisibility());
    }

    @Test
    public void drawerItemOpensItsPageAndCloses() {
        MainActivity activity = open(null);
        // With animate false the drawer opens at once, so it counts as open without settling.
        activity.mDrawer.openDrawer(GravityCompat.START, false);
        assertTrue(activity.mDrawer.isDrawerOpen(GravityCompat.START));
        // performIdentifierAction fires the NavigationView's item listener as a tap would.
        activity.mNavigationView.getMenu().performIdentifierAction(R.id.nav_security_encryption, 0);
        settleDrawer(activity);
        assertPage(activity, "Encryption", "Security", "Encryption");
        assertFalse(activity.mDrawer.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void externalItemsStartViewIntents() {
        MainActivity activity = open(null);
        activity.mNavigationView.getMenu().performIdentifierAction(R.id.nav_prologue_api_documentation, 0);
        // getNextStartedActivity takes intents off a queue, so the next call sees only the
        // Socialite one.
        Intent api = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, api.getAction());
        assertEquals("https://laravel.com/api/5.3/", api.getDataString());
        activity.mNavigationView.getMenu().performIdentifierAction(R.id.nav_official_packages_socialite, 0);
        assertEquals("https://github.com/laravel/socialite", shadowOf(activity).getNextStartedActivity().getDataString());
        // The title still reads Installation, so external items leave the current page alone.
        assertEquals("Installation", activity.getSupportActionBar().getTitle());
    }

    @Test
    public void backClosesDrawerThenLeaves() {
        MainActivity activity = open(null);
        activity.mDrawer.openDrawer(GravityCompat.START, false);
        assertTrue(activity.mDrawer.isDrawerOpen(GravityCompat.START));
        // The first back press only closes the drawer; only the second, with the drawer closed,
        // finishes the activity.
        activity.onBackPressed();
        settleDrawer(activity);
        assertFalse(activity.mDrawer.isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void suggestionsListRecentQueriesUntilHistoryCleared() {
        // A full search first records Routes in the recent-query history that MainActivity's
        // suggestions read; search also opens a MainActivity of its own.
        SearchResultsActivityTest.search("Routes");
        MainActivity activity = open(null);
        SearchView searchView = (SearchView) activity.mToolbar.getMenu().findItem(R.id.menu_search).getActionView();
        // Typing without submitting: the prefix Rou matches the one stored query, so the adapter's
        // cursor holds one row.
        searchView.setQuery("Rou", false);
        Cursor suggestions = activity.mCursorAdapter.getCursor();
        assertEquals(1, suggestions.getCount());
        suggestions.moveToFirst();
        assertEquals("Routes", suggestions.getString(suggestions.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));

        // After clearing, even Ro, a prefix that would have matched before, gives an empty cursor.
        shadowOf(activity).clickMenuItem(R.id.menu_search_history_clean);
        assertEquals("Search history clean!", ShadowToast.getTextOfLatestToast());
        searchView.setQuery("Ro", false);
        assertEquals(0, activity.mCursorAdapter.getCursor().getCount());
    }

    /**
     * Either answer hides the button and stores PREF_APP_RATE as true; idling lets the dialog's
     * click handlers run before those checks.
     */
    static void answerRating(MainActivity activity, int button) {
        activity.mAppRateButton.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, activity.mAppRateButton.getVisibility());
        assertTrue(activity.getPreferences(MainActivity.MODE_PRIVATE).getBoolean(MainActivity.PREF_APP_RATE, false));
    }

    @Test
    public void rateYesOpensMarketOrToastsWithoutIt() {
        MainActivity activity = open(null);
        answerRating(activity, DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.pritatro.laravel53documentation",
                shadowOf(activity).getNextStartedActivity().getDataString());
        // checkActivities(true) makes startActivity throw when nothing resolves the intent, so the
        // second Yes reaches the toast path; performClick still works though the button is now
        // invisible.
        shadowOf(activity.getApplication()).checkActivities(true);
        answerRating(activity, DialogInterface.BUTTON_POSITIVE);
        assertEquals("unable to find market app", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rateNoStaysHiddenOnNextLaunch() {
        MainActivity activity = open(null);
        answerRating(activity, DialogInterface.BUTTON_NEGATIVE);
        // A No answer starts no activity.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        // A second launch in the same test reads the same preferences and keeps the button hidden.
        assertEquals(View.INVISIBLE, open(null).mAppRateButton.getVisibility());
    }

    @Test
    public void pagesAreRewrittenAsTheAppSays() {
        // Each page is checked by substrings of the rewritten HTML: no div tags remain, the table
        // of contents links to in-page anchors, and callout blocks begin with a strong label.
        String routing = html(open("routing.md"));
        assertFalse(routing, routing.contains("<div"));
        assertTrue(routing, routing.contains("<li><a href=\"#basic-routing\">Basic Routing</a></li>"));
        assertTrue(routing, routing.contains("<a href=\"#/docs/"));
        assertTrue(routing, routing.contains("<strong>TIPS & TRICK</strong> Run"));
        assertTrue(routing, routing.contains("<strong>NOTE</strong> Closure"));

        String elixir = html(open("elixir.md"));
        // The code block gets language-php classes on both pre and code and begins with a strong
        // JAVASCRIPT label before the code itself.
        assertTrue(elixir, elixir.contains("<pre class=\"language-php\"><code class=\"language-php\"><strong>JAVASCRIPT</strong>\nelixir("));
        assertTrue(elixir, elixir.contains("});\n</code></pre>"));
        assertTrue(elixir, elixir.contains("<strong>VIDEO</strong> A series"));

        String collections = html(open("collections.md"));
        // Besides div tags, no {# sequence may survive; method headings become an h4 holding the
        // name in a code element followed by a space.
        assertFalse(collections, collections.contains("<div") || collections.contains("{#"));
        assertTrue(collections, collections.contains("<li><a href=\"#method-all\">all</a></li>"));
        assertTrue(collections, collections.contains("<h4><code class=\"language-php\">avg()</code> </h4>"));
    }
}
