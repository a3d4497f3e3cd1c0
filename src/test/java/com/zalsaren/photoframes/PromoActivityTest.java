/*
 * Drives the promo activity under Robolectric with a local promo server and the stubbed ad SDK,
 * checking the sync cache, the promo dialog, ad handling and small helpers. Each test starts a
 * fresh server and activity, then waits until the launch sync has stamped prev_sync_time, so the
 * served apps are cached before it runs; the server is stopped afterwards so the next test can
 * bind the same port. Background fetches are awaited by polling preferences, main-thread work by
 * idling the looper.
 */
package com.zalsaren.photoframes;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.anniversary.celebration.marriage.anniversaryphotoframeshd.R;
import com.zalsaren.photoframes.utils.PrefsHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import promoserver.PromoServer;

// MainActivity built through the manifest, with the stand-ins of stubs/ running.
@RunWith(RobolectricTestRunner.class)
public class PromoActivityTest {
    /**
     * Web store prefix, used both in the share text and as the fallback listing URL.
     */
    private static final String WEB = "https://play.google.com/store/apps/details?id=";

    /**
     * Records the interstitial-closed and notify callbacks, without calling super, so tests can
     * see they fired.
     */
    public static class Probe extends MainActivity {
        boolean closed;
        String notified;

        @Override
        public void onInterstitialClosed() {
            closed = true;
        }

        @Override
        public void onNotify(String data) {
            notified = data;
        }
    }

    private PromoServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void launch() throws Exception {
        server = new PromoServer();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        awaitSyncAfter(0L);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Polls up to 100 times at 50 ms, about 5 s, until prev_sync_time exceeds time, then asserts
     * it did; with time 0 any stamp passes.
     */
    private void awaitSyncAfter(long time) throws InterruptedException {
        for (int i = 0; i < 100 && PrefsHelper.getLong(activity, "prev_sync_time", 0L) <= time; i++) {
            Thread.sleep(50);
        }
        assertTrue(PrefsHelper.getLong(activity, "prev_sync_time", 0L) > time);
    }

    /**
     * Sets the body "cached" and a chosen stamp, so a test can tell whether a later fetch replaced
     * them.
     */
    private void cache(long syncTime) {
        PrefsHelper.putString(activity, "promo_apps", "cached");
        PrefsHelper.putLong(activity, "prev_sync_time", syncTime);
    }

    /**
     * Runs tasks queued on the main looper, such as the ad stubs' posted load callbacks.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private long adSyncTime() {
        return PrefsHelper.getLong(activity, "ad_sync_time", 0L);
    }

    private RecyclerView showGrid() {
        activity.showPromoDialog();
        return grid();
    }

    private RecyclerView grid() {
        idle();
        return activity.promoDialog.findViewById(R.id.crossRecycler);
    }

    /**
     * Data URI of the next started intent; the shadow hands each one out only once.
     */
    private String nextStarted() {
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }

    /**
     * Back shows the promo dialog, whose grid holds a row for each of the three apps the launch
     * sync cached.
     */
    @Test
    public void launchSyncsPromoAppsAndBackShowsThem() {
        assertNotNull(activity.getSupportActionBar());
        assertNotNull(activity.findViewById(R.id.bannerContainer));
        activity.onBackPressed();
        assertTrue(activity.promoDialog.isShowing());
        assertEquals(3, grid().getChildCount());
    }

    /**
     * A cache is refetched once a day old: one stamped a minute short of a day (86,340,000 ms ago)
     * still holds "cached" after 300 ms, one stamped exactly 86,400,000 ms ago gets a new stamp,
     * and with no active network even a stamp of 0 is left alone.
     */
    @Test
    public void onlyADayOldCacheIsFetchedAgainAndNothingOffline() throws Exception {
        long dayOld = System.currentTimeMillis() - 86_400_000L;
        cache(dayOld + 60_000);
        activity.loadCrossPromotion();
        Thread.sleep(300);
        assertEquals("cached", PrefsHelper.getString(activity, "promo_apps"));

        cache(dayOld);
        activity.loadCrossPromotion();
        awaitSyncAfter(dayOld);

        // A null active network makes AppsRetriever.canRetrieve return false.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        cache(0L);
        activity.loadCrossPromotion();
        Thread.sleep(300);
        assertEquals(0L, PrefsHelper.getLong(activity, "prev_sync_time", -1L));
    }

    /**
     * With the server stopped the fetch fails: the test waits for the AppsRetriever error log,
     * then finds both keys as cache() left them.
     */
    @Test
    public void serverDownKeepsTheCache() throws Exception {
        server.stop();
        cache(0L);
        activity.loadCrossPromotion();
        for (int i = 0; i < 100 && ShadowLog.getLogsForTag("AppsRetriever").isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertFalse(ShadowLog.getLogsForTag("AppsRetriever").isEmpty());
        assertEquals("cached", PrefsHelper.getString(activity, "promo_apps"));
        assertEquals(0L, PrefsHelper.getLong(activity, "prev_sync_time", -1L));
    }

    /**
     * The launch banner has loaded; binding again adds a second banner and hides the container
     * until it loads, and destroying the activity before that posted load runs keeps it hidden.
     */
    @Test
    public void bannerShowsOnceLoadedAndNotAfterDestroy() {
        LinearLayout container = activity.findViewById(R.id.bannerContainer);
        assertEquals(View.VISIBLE, container.getVisibility());
        activity.bindBannerContainer(R.id.bannerContainer);
        assertEquals(2, container.getChildCount());
        assertEquals(View.GONE, container.getVisibility());
        controller.pause().stop().destroy();
        idle();
        assertEquals(View.GONE, container.getVisibility());
    }

    @Test
    public void interstitialIsShownWhenAnnouncedOrKeptAndPauseDropsAnUnkeptOne() {
        // The launch interstitial was shown as soon as it loaded, which stamped ad_sync_time.
        assertTrue(adSyncTime() > 0);
        ActivityController<Probe> probeController = Robolectric.buildActivity(Probe.class).setup();
        Probe probe = probeController.get();
        PrefsHelper.putLong(activity, "ad_sync_time", 0L);
        ShadowLog.clear();
        // An unkept ad paused before its posted load runs logs nothing under MajorActivity and is
        // gone after resume, so showing stamps nothing.
        probe.loadInterstitialAd(false);
        probeController.pause();
        idle();
        assertTrue(ShadowLog.getLogsForTag("MajorActivity").isEmpty());
        probeController.resume();
        probe.showInterstitialIfLoaded();
        assertEquals(0L, adSyncTime());

        // A kept ad loads, survives pause and resume unshown, and is then shown over an open
        // progress dialog: the stamp is set, the dialog closed and onInterstitialClosed fired.
        probe.loadInterstitialAd(true);
        idle();
        probeController.pause().resume();
        assertEquals(0L, adSyncTime());
        probe.closed = false;
        probe.showProgress("Saving");
        probe.showInterstitialIfLoaded();
        assertTrue(adSyncTime() > 0);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(probe.closed);
    }

    /**
     * Cancel only closes the dialog, Rate closes it and opens this app's market listing, and Exit
     * finishes the activity.
     */
    @Test
    public void promoDialogListsAppsAndItsButtonsWork() {
        RecyclerView grid = showGrid();
        assertEquals("Love Frames", ((TextView) grid.getChildAt(1)).getText());
        activity.promoDialog.findViewById(R.id.cancelBtn).performClick();
        assertFalse(activity.promoDialog.isShowing());
        assertFalse(activity.isFinishing());

        showGrid();
        activity.promoDialog.findViewById(R.id.rateBtn).performClick();
        assertFalse(activity.promoDialog.isShowing());
        assertEquals("market://details?id=" + activity.getPackageName(), nextStarted());

        showGrid();
        activity.promoDialog.findViewById(R.id.exitBtn).performClick();
        assertTrue(activity.isFinishing());
    }

    /**
     * Storing null removes promo_apps, so the adapter gets no list and shows nothing, and
     * prev_sync_time is reset to 0, old enough for the next load to refetch.
     */
    @Test
    public void nothingCachedGivesAnEmptyGridAndResetsTheSync() {
        PrefsHelper.putString(activity, "promo_apps", null);
        assertEquals(0, showGrid().getAdapter().getItemCount());
        assertEquals(0L, PrefsHelper.getLong(activity, "prev_sync_time", -1L));
    }

    /**
     * Robolectric starts the market intent without resolving it; after checkActivities(true) an
     * unresolvable intent fails, and since only the web listing resolves, the tap falls back to
     * it.
     */
    @Test
    public void tappingAnAppOpensItsListingOrElseTheWebOne() {
        RecyclerView grid = showGrid();
        grid.getChildAt(0).performClick();
        assertEquals("market://details?id=com.example.birthdayframes", nextStarted());

        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(WEB + "com.example.loveframes"));
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());
        shadowOf(activity.getApplication()).checkActivities(true);
        grid.getChildAt(1).performClick();
        assertEquals(WEB + "com.example.loveframes", nextStarted());
    }

    /**
     * Notification waits for exactly the 1000 ms delay in looper time: at 999 ms nothing has
     * arrived, at 1000 ms "saved" has and the progress dialog is closed.
     */
    @Test
    public void progressThenNotifyWaitsForTheDelay() {
        Probe probe = Robolectric.buildActivity(Probe.class).setup().get();
        probe.showProgressThenNotify(1000, "Saving", "saved");
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        assertNull(probe.notified);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals("saved", probe.notified);
        assertFalse(progress.isShowing());
    }

    /**
     * True only when every permission asked for is granted.
     */
    @Test
    public void hasPermissionsNeedsEveryOneGranted() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(activity.hasPermissions(activity, Manifest.permission.CAMERA));
        assertFalse(activity.hasPermissions(activity, Manifest.permission.CAMERA, Manifest.permission.READ_CONTACTS));
    }

    /**
     * Native graphics mode draws real pixels; the bottom-right pixel (39, 29) of the 40×30 view
     * being red shows the bitmap covers the whole view.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void captureViewCopiesTheView() {
        View view = new View(activity);
        view.setBackgroundColor(Color.RED);
        view.layout(0, 0, 40, 30);
        Bitmap bitmap = activity.captureView(view);
        assertFalse(bitmap.isRecycled());
        assertEquals(Color.RED, bitmap.getPixel(39, 29));
    }

    /**
     * The share text is "Photo Frames", a newline, a space and this app's web listing.
     */
    @Test
    public void shareTextToastAndOpenActivity() {
        assertEquals("Photo Frames\n " + WEB + activity.getPackageName(), activity.getShareText());
        activity.showToast("Saved");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        activity.openActivity(MainActivity.class);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Only the home item is handled: it returns true and finishes; others return false.
     */
    @Test
    public void homeItemFinishesAndOthersAreNotHandled() {
        assertFalse(activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.copy)));
        assertFalse(activity.isFinishing());
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertTrue(activity.isFinishing());
    }
}
