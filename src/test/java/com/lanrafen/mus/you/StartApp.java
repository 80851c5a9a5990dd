/*
 * Runs the app against the local sample backend and prints the tab titles and the first tab's
 * chart titles; nothing is asserted.
 */
package com.lanrafen.mus.you;

import android.support.v4.view.PagerAdapter;

import backend.BackendServer;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start command (README): the app under Robolectric against the stand-in backend; prints the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        // Started before the activity, so its first fetches find the server on port 8321.
        BackendServer server = new BackendServer(8321, new File("stubs/backend"));
        MainActivity activity = MainActivityTest.start();
        PagerAdapter tabs = MainActivityTest.pager(activity).getAdapter();
        for (int i = 0; i < tabs.getCount(); i++) {
            System.out.println("Tab: " + tabs.getPageTitle(i));
        }
        for (String title : MainActivityTest.titles(MainActivityTest.tab(activity, 0))) {
            System.out.println("  " + title);
        }
        server.stop();
    }
}
