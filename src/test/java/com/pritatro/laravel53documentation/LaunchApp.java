/*
 * Prints, rather than checks, what MainActivity shows for one page, using MainActivityTest's
 * helpers to start it and to read the WebView's HTML.
 */
package com.pritatro.laravel53documentation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in its host here, Robolectric, on the page given as -Dfilename (installation.md
 * by default), and prints the toolbar's title and subtitle and the HTML the WebView was given.
 * Not named like a test, so only "mvn test -Dtest=LaunchApp" runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() {
        // Without -Dfilename this is null, which open passes on without the extra, so the activity
        // picks its default page.
        MainActivity activity = MainActivityTest.open(System.getProperty("filename"));
        System.out.println(activity.getSupportActionBar().getTitle());
        System.out.println(activity.getSupportActionBar().getSubtitle());
        System.out.println(MainActivityTest.html(activity));
    }
}
