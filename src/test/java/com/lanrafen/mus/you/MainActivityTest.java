/*
 * Drives MainActivity under Robolectric against BackendServer on port 8321, the port in
 * AppConstants' default base URL. Each test gets a fresh server on the sample data in
 * stubs/backend, or, through serveInit, on a temporary folder holding only init.json. start()
 * grants storage permission, builds the activity and settles, so background fetches and their
 * main-thread callbacks finish before the assertions run. StartApp also uses the static helpers.
 */
package com.lanrafen.mus.you;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.SearchView;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;
import com.google.android.gms.ads.AdView;
import com.lanrafen.mus.you.model.MusicItemModel;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * A fresh folder for each test, deleted afterwards; serveInit writes init.json here.
     */
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Replaced by serveInit and by initFailureShowsMessageWithoutTabs, so stopServer stops
     * whichever instance is current.
     */
    private BackendServer server;

    @Before
    public void startServer() throws Exception {
        // The relative path resolves against the working directory, so the tests must run from the
        // project directory.
        server = new BackendServer(8321, new File("stubs/backend"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Serves only this init data: no charts. */
    private void serveInit(String json) throws Exception {
        // The old server must release port 8321 before a new one can bind it.
        server.stop();
        Files.write(folder.getRoot().toPath().resolve("init.json"), json.getBytes("UTF-8"));
        // With only init.json in the folder, /check answers true and /init serves the given JSON,
        // while every chart request gets 404.
        server = new BackendServer(8321, folder.getRoot());
    }

    static void click(android.view.View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets background tasks finish and the main looper run what they post. */
    static void settle() throws Exception {
        // Several rounds are needed, because a callback run on the looper may start further tasks,
        // and those need a round of their own.
        for (int i = 0; i < 6; i++) {
            CountDownLatch latch = new CountDownLatch(1);
            // AsyncTask's serial executor runs tasks one at a time in order, so the latch opens
            // only after every task queued ahead of it has finished its background work.
            AsyncTask.SERIAL_EXECUTOR.execute(latch::countDown);
            latch.await(10, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static MainActivity start() throws Exception {
        // Granted before the activity is built; permissionDeniedLoadsNothingUntilGranted covers
        // the case without it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // setup() runs create, start, resume and visible, so the work onCreate queues is pending
        // when settle begins.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return activity;
    }

    static ListView tab(MainActivity activity, int position) {
        // The fragment at that position, as held by the pager adapter; its root view is the
        // ListView its fragment built.
        return (ListView) ((FragmentPagerAdapter) pager(activity).getAdapter()).getItem(position).getView();
    }

    static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Works only for chart tabs, whose items are MusicItemModel; the Download tab holds
            // strings, which would fail the cast.
            titles.add(((MusicItemModel) list.getItemAtPosition(i)).getTitle());
        }
        return titles;
    }

    private static String marketOf(MainActivity activity) {
        // getNextStartedActivity removes the intent it returns, so each call consumes one started
        // activity.
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }

    private static android.support.v7.app.AlertDialog backDialog(MainActivity activity) {
        // The back dialog is the support library's AlertDialog, which ShadowAlertDialog's
        // latest-dialog lookup does not track, so the generic dialog lookup is used.
        activity.onBackPressed();
        return (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
    }

    static ViewPager pager(MainActivity activity) {
        return activity.findViewById(R.id.viewpager);
    }

    private static void assertNoTabs(MainActivity activity) {
        assertNull(pager(activity).getAdapter());
    }

    @Test
    public void startShowsTabsAndCharts() throws Exception {
        MainActivity activity = start();
        ViewPager pager = pager(activity);
        assertEquals("Top", pager.getAdapter().getPageTitle(0));
        assertEquals("New", pager.getAdapter().getPageTitle(1));
        assertEquals("Download", pager.getAdapter().getPageTitle(2));
        assertEquals(Arrays.asList("Summer Love", "Night Drive", "Blue Sky"), titles(tab(activity, 0)));
        assertEquals(Arrays.asList("First Snow", "Endless Love", "Morning Run"), titles(tab(activity, 1)));
    }

    @Test
    public void permissionDeniedLoadsNothingUntilGranted() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        // Without the permission, the activity asks for it with request code 0.
        assertEquals(0, shadowOf(activity).getLastRequestedPermission().requestCode);
        // A denial leaves the pager without an adapter; a later grant for the same request sets up
        // all three tabs.
        activity.onRequestPermissionsResult(0, new String[1], new int[] {PackageManager.PERMISSION_DENIED});
        settle();
        assertNoTabs(activity);
        activity.onRequestPermissionsResult(0, new String[1], new int[] {PackageManager.PERMISSION_GRANTED});
        settle();
        assertEquals(3, pager(activity).getAdapter().getCount());
    }

    @Test
    public void gatesBlockAndSendToMarket() throws Exception {
        // Each case holds init JSON, the expected message and the package the market link must
        // name: appVersion 2 gives the built-in update message for this app's package, while
        // appVersion 1 with newPakageVersion gives the server's text and pakageUrl.
        String[][] cases = {{"{\"appVersion\":2}", "A new version is available. Please update the app.", "com.lanrafen.mus.you"},
            {"{\"appVersion\":1,\"newPakageVersion\":true,\"newPakageVersionMent\":\"Moved\",\"pakageUrl\":\"com.example.next\"}", "Moved", "com.example.next"}};
        for (String[] c : cases) {
            serveInit(c[0]);
            MainActivity activity = start();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(c[1], shadowOf(dialog).getMessage());
            // The dialog is not cancelable and no tabs are built behind it; its positive button
            // opens the market and finishes the activity.
            assertFalse(shadowOf(dialog).isCancelable());
            assertNoTabs(activity);
            click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
            assertEquals("market://details?id=" + c[2], marketOf(activity));
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void initFailureShowsMessageWithoutTabs() throws Exception {
        // First a server with an empty folder, so /check answers false, then no server at all, so
        // the connection fails; both must show msg10.
        server.stop();
        server = new BackendServer(8321, folder.getRoot());
        MainActivity noInitData = start();
        assertEquals(noInitData.getString(R.string.msg10),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertNoTabs(noInitData);
        server.stop();
        MainActivity unreachable = start();
        assertEquals(unreachable.getString(R.string.msg10),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertNoTabs(unreachable);
        // With no init data loaded, clicking the music menu item must not throw.
        shadowOf(unreachable).clickMenuItem(R.id.action_music);
    }

    @Test
    public void bannerLoadsOnlyWithAdUnit() throws Exception {
        ViewGroup adLayout = start().findViewById(R.id.adLayout);
        // The expected unit id comes from the sample init data; an empty banAd string leaves the
        // ad layout without a child.
        assertEquals("ca-app-pub-3940256099942544/6300978111", ((AdView) adLayout.getChildAt(0)).getAdUnitId());
        serveInit("{\"appVersion\":1,\"banAd\":\"\"}");
        adLayout = start().findViewById(R.id.adLayout);
        assertEquals(0, adLayout.getChildCount());
    }

    @Test
    public void topChartFollowsLanguage() throws Exception {
        // Each case gives a locale and the first top-chart title expected for it: ko and ja get
        // their own charts, and any other language gets the default top chart.
        String[][] cases = {{"ko", "Seoul Rain"}, {"ja", "Tokyo Lights"}, {"fr", "Summer Love"}};
        for (String[] c : cases) {
            RuntimeEnvironment.setQualifiers(c[0]);
            assertEquals(c[0], c[1], titles(tab(start(), 0)).get(0));
        }
    }

    @Test
    public void tappedRowPlaysItsVideo() throws Exception {
        MainActivity activity = start();
        ListView top = tab(activity, 0);
        // Row 0 of the top chart carries the video id abc in the sample data.
        top.performItemClick(top, 0, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("abc", intent.getStringExtra("Y_VIDEO_ID"));
        // Built from the captured intent; the player view's WebView records the embed URL it was
        // told to load, here with start 0.
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        ViewGroup player = detail.findViewById(R.id.youtube_player_view);
        assertEquals("https://www.youtube.com/embed/abc?autoplay=1&start=0",
                shadowOf((WebView) player.getChildAt(0)).getLastLoadedUrl());
    }

    @Test
    public void searchListsMatchesAndEmptyTextWarns() throws Exception {
        MainActivity activity = start();
        MenuBuilder menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setQuery("LOVE", false);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        settle();
        ListView list = (ListView) search.getSupportFragmentManager().getFragments().get(0).getView();
        // The server matches titles case-insensitively across all charts and lists each video only
        // once, so LOVE finds these four.
        assertEquals(Arrays.asList("Summer Love", "Love Letter", "Love Song", "Endless Love"), titles(list));
        searchView.setQuery("", false);
        settle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.msg19), shadowOf(dialog).getTitle());
        assertEquals(activity.getString(R.string.msg20), shadowOf(dialog).getMessage());
    }

    @Test
    public void downloadIsEnqueuedAndCompletionReported() throws Exception {
        MainActivity activity = start();
        tab(activity, 0).getChildAt(0).findViewById(R.id.download).performClick();
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // Robolectric's DownloadManager shadow keeps the enqueued requests; the first one gets id
        // 0, the id the broadcast below names.
        DownloadManager.Request request = shadowOf(manager).getRequest(0);
        assertEquals("http://127.0.0.1:8321/download?id=abc", shadowOf(request).getUri().toString());
        assertEquals("Summer Love", shadowOf(request).getTitle());
        // The shadow downloads nothing, so the file is created here for the Download tab to list
        // after the completion broadcast.
        new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "Summer Love.mp3").createNewFile();
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        Intent complete = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L);
        activity.sendBroadcast(complete);
        settle();
        assertEquals(activity.getString(R.string.msg17), ShadowToast.getTextOfLatestToast());
        // Position 2 is the Download tab, whose items are file names; it is refreshed after the
        // successful download.
        assertEquals("Summer Love.mp3", tab(activity, 2).getItemAtPosition(0));
        shadowOf(request).setStatus(DownloadManager.STATUS_FAILED);
        activity.sendBroadcast(complete);
        settle();
        assertEquals(activity.getString(R.string.msg18), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void menuOpensShareRateAndMusic() throws Exception {
        MainActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.action_share_app);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=com.lanrafen.mus.you",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        shadowOf(activity).clickMenuItem(R.id.action_rate);
        assertEquals("market://details?id=com.lanrafen.mus.you", marketOf(activity));
        shadowOf(activity).clickMenuItem(R.id.action_music);
        assertEquals("market://details?id=com.lanrafen.player", marketOf(activity));
    }

    @Test
    public void backRecommendsMissingApp() throws Exception {
        MainActivity activity = start();
        // With the sample init data, a back press shows a recommendation dialog instead of
        // leaving.
        android.support.v7.app.AlertDialog dialog = backDialog(activity);
        assertEquals(activity.getString(R.string.msg19), ((TextView) dialog.findViewById(R.id.alertTitle)).getText());
        assertEquals("Try our radio app too.", ((TextView) dialog.findViewById(android.R.id.message)).getText());
        // Neutral only closes the dialog, negative finishes the activity, and positive opens the
        // recommended app's market page and finishes.
        click(dialog.getButton(DialogInterface.BUTTON_NEUTRAL));
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        click(backDialog(activity).getButton(DialogInterface.BUTTON_NEGATIVE));
        assertTrue(activity.isFinishing());

        activity = start();
        click(backDialog(activity).getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("market://details?id=com.lanrafen.radio", marketOf(activity));
        assertTrue(activity.isFinishing());

        // This init data has no recommendation, so a back press finishes at once without a dialog.
        serveInit("{\"appVersion\":1,\"banAd\":\"\"}");
        activity = start();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
