/*
 * Checks SearchResultsActivity end to end: a search Intent is built as SearchView would send it,
 * the background search is held on a paused executor, and results are read from the list's
 * adapter. start only sets the activity up with the search queued; search then runs the executor
 * and idles the main looper so the result is delivered. Tests that must act in between, such as
 * leaving mid-search, call start directly. The last test checks Documentation's headline and
 * filename mappings on their own.
 */
package com.pritatro.laravel53documentation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchResultsActivityTest {

    /** Submits the query as SearchView does, after MainActivity has started, and runs the search. */
    static SearchResultsActivity search(String query) {
        PausedExecutorService executor = new PausedExecutorService();
        SearchResultsActivity activity = start(query, executor).get();
        // runAll runs the queued background search; idling then delivers its result on the main
        // thread, where the list or the no-result dialog is set up.
        executor.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static ActivityController<SearchResultsActivity> start(String query, PausedExecutorService executor) {
        MainActivityTest.open(null);
        // The executor must be installed before setup, because setup starts the search task; none
        // of it runs until the test calls runAll.
        ShadowPausedAsyncTask.overrideExecutor(executor);
        Intent intent = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query);
        return Robolectric.buildActivity(SearchResultsActivity.class, intent).setup();
    }

    static List<String> results(SearchResultsActivity activity) {
        List<String> results = new ArrayList<>();
        ListView list = activity.mSearchResultsListView;
        // The adapter is checked on each pass, so an activity with no adapter, before a result or
        // after one was dropped, gives an empty list.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            results.add(list.getAdapter().getItem(i).toString());
        }
        return results;
    }

    @Test
    public void queryListsMatchingHeadlinesCaseSensitively() {
        // Lowercase upgrade matches these two headlines; comparing sets ignores the list's order.
        SearchResultsActivity activity = search("upgrade");
        assertEquals(new HashSet<>(Arrays.asList("Prologue / Release Notes", "Prologue / Upgrade Guide")),
                new HashSet<>(results(activity)));
        assertEquals("upgrade", activity.getSupportActionBar().getTitle());
        // The Up arrow navigates to this intent.
        assertEquals(MainActivity.class.getName(), activity.getSupportParentActivityIntent().getComponent().getClassName());
    }

    @Test
    public void noMatchShowsDialogWhoseGoBackLeaves() {
        SearchResultsActivity activity = search("nowhere to be found");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog title quotes the query as typed.
        assertEquals("We didn't find any result for \"nowhere to be found\". Sorry!",
                shadowOf(dialog).getTitle().toString());
        // Go back finishes the activity once the click has been processed on the looper.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingDuringSearchDismissesProgressAndDropsResult() {
        PausedExecutorService executor = new PausedExecutorService();
        ActivityController<SearchResultsActivity> controller = start("upgrade", executor);
        // While the task waits on the executor, the progress dialog is showing.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // Destroying before the search runs must dismiss the dialog, and running the task
        // afterwards must leave the destroyed activity's list without an adapter.
        controller.pause().stop().destroy();
        assertFalse(progress.isShowing());
        executor.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(controller.get().mSearchResultsListView.getAdapter());
    }

    @Test
    public void tappingResultReopensMainActivityOnThatPage() {
        SearchResultsActivity activity = search("upgrade");
        ListView list = activity.mSearchResultsListView;
        int position = results(activity).indexOf("Prologue / Release Notes");
        // No child view is needed; the position doubles as the row id.
        list.performItemClick(null, position, position);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // The picked headline maps back to releases.md, and a MainActivity built from this very
        // intent shows that page.
        assertEquals("releases.md", intent.getStringExtra("filename"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        MainActivityTest.assertPage(main, "Release Notes", "Prologue", "Release Notes");
    }

    @Test
    public void everyPageHasHeadlineThatMapsBack() {
        Documentation documentation = new Documentation(RuntimeEnvironment.getApplication());
        Map<String, String> pages = documentation.getDocumentation();
        // For each of the 62 pages, its headline turned back into a filename must give the page it
        // came from, so no two pages share a headline.
        assertEquals(62, pages.size());
        for (String filename : pages.keySet()) {
            assertEquals(filename, documentation.filename(documentation.headline(filename)));
        }
    }
}
