/*
 * Checks GMcsjAds and its ad classes under Robolectric, first with the supplierconfig.json asset
 * shipped with the app and then with edited copies. Each test starts with a fresh GameActivity and
 * adapter. Tests that change the config set activity.assets before init, so anything read through
 * the activity's getAssets comes from the replacement. Ads are found on screen by their code id,
 * because each ad view the SDK classes build is a TextView showing that id. Events records
 * callbacks in arrival order so whole sequences can be compared, and the main looper is idled by
 * hand so queued and timed work runs at known points.
 */
package com.midelio.csjads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.midelio.gmcore.GMInterCallback;
import com.midelio.gmcore.GMRewardCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.FutureTask;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GMcsjAdsTest {

    /** The game's activity; its assets can be swapped for others holding another config. */
    public static class GameActivity extends Activity {
        /**
         * Null means the activity's own assets. Once set, getAssets returns these instead.
         */
        AssetManager assets;

        @Override
        public AssetManager getAssets() {
            return assets != null ? assets : super.getAssets();
        }
    }

    /** Records what the game hears from an ad, in order. */
    static class Events implements GMInterCallback, GMRewardCallback {
        /**
         * Keeps only the event names, in arrival order. Messages are dropped, but the reward flag
         * stays in the entry, e.g. "videoClose:true".
         */
        final List<String> list = new ArrayList<>();

        public void onClose() { list.add("close"); }
        public void onClick() { list.add("click"); }
        public void onShowComplete() { list.add("showComplete"); }
        public void onSkipVideo() { list.add("skip"); }
        public void onError(String msg) { list.add("error"); }
        public void onClickDislike(String reason) { list.add("dislike"); }
        public void onVideoClose(boolean giveReward) { list.add("videoClose:" + giveReward); }
        public void onVideoClick() { list.add("videoClick"); }
        public void onVideoShowComplete() { list.add("videoShowComplete"); }
        public void onVideoError(String msg) { list.add("videoError"); }
    }

    private GameActivity activity;
    private GMcsjAds ads;
    /**
     * One recorder per test; tests that open an ad twice clear it between the rounds.
     */
    private final Events events = new Events();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        ads = new GMcsjAds();
    }

    // ---- jobs, with the shipped config ----

    @Test
    public void initUsesChannelAppIdAndLoadsEveryKind() {
        ads.initAdSDK(activity);

        // Expects the app id chosen for the configured channel to be logged under the "gmlog" tag.
        assertTrue(ShadowLog.getLogsForTag("gmlog").stream().anyMatch(l -> l.msg.equals("gamagames:adId = 5200001")));
        // Ads can be ready straight after init because the TTAdNative load methods call their
        // listeners before returning.
        assertTrue(ads.isRewardVideoReady());
        assertTrue(ads.isInterstitialReady());
        assertTrue(ads.isFullscreenReady());
    }

    @Test
    public void splashShowsConfiguredIdAndFinishesAfterCountdown() {
        ads.initAdSDK(activity);
        // init is expected to start the splash through an intent, which the test reads back here.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(GMSplashAd.class.getName(), intent.getComponent().getClassName());

        GMSplashAd splash = Robolectric.buildActivity(GMSplashAd.class, intent).setup().get();
        // The configured splash id must appear as text in the splash window, showing that the
        // placeCode extra reached the load.
        assertNotNull(findText(splash.getWindow().getDecorView(), "887200001"));
        assertFalse(splash.isFinishing());
        // The splash countdown must end within five seconds of main looper time, after which the
        // activity is finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void bannerSitsAtBottomCentreAndCloses() {
        ads.initAdSDK(activity);
        ads.openBanner(activity);

        // The banner's TextView is looked up by its code id, and its parent is the container whose
        // layout the adapter set.
        View container = (View) findText(content(), "948200002").getParent();
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) container.getLayoutParams();
        // dp converts the same way TTNativeExpressAd.dp does, so the pixel sizes compare exactly
        // on any density.
        assertEquals(dp(320), lp.width);
        assertEquals(dp(50), lp.height);
        assertEquals(RelativeLayout.TRUE, lp.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        assertEquals(RelativeLayout.TRUE, lp.getRules()[RelativeLayout.CENTER_HORIZONTAL]);
        assertEquals(View.VISIBLE, container.getVisibility());

        ads.closeBanner();
        // Closing only hides the container; the same view is checked afterwards.
        assertEquals(View.INVISIBLE, container.getVisibility());
    }

    @Test
    public void nativeShowsAtConfiguredSizeAndReloadsAfterClose() {
        ads.initAdSDK(activity);
        ads.openNative(activity, 0.5f);

        ViewGroup container = (ViewGroup) findText(content(), "948200005").getParent();
        // The container carries a fixed id, which the test checks.
        assertEquals(R.id.native_container_id, container.getId());
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) container.getLayoutParams();
        assertEquals(dp(300), lp.width);
        assertEquals(dp(200), lp.height);
        // x centres the ad horizontally: e.g. on a 320px-wide screen at density 1, x = 160 - 150 =
        // 10.
        assertEquals(metrics.widthPixels / 2 - dp(300) / 2, lp.x);
        // y is the top fraction times the screen height, truncated by the cast: 0.5 of 470px gives
        // 235.
        assertEquals((int) (metrics.heightPixels * 0.5f), lp.y);

        ads.closeNative();
        assertEquals(View.INVISIBLE, container.getVisibility());
        // Close must also empty the container, so the next open needs a newly loaded ad.
        assertEquals(0, container.getChildCount());

        // The reopen, with a different top, must show the ad again in the same container.
        ads.openNative(activity, 0.25f);
        assertEquals(View.VISIBLE, container.getVisibility());
        assertNotNull(findText(container, "948200005"));
    }

    @Test
    public void nativeOpenBeforeLoadWaitsAndCloseWorksFromAGameThread() throws Exception {
        GMNativeAd nativeAd = new GMNativeAd();
        // This open comes before any load and must not throw; the open after loadAd is the one
        // expected to show.
        nativeAd.openAd(0);
        nativeAd.loadAd(activity);
        nativeAd.openAd(0);
        idle();
        ViewGroup container = (ViewGroup) findText(content(), "948200005").getParent();

        // Runs closeAd on a thread other than the main one; get waits for it and rethrows anything
        // it threw.
        FutureTask<Void> close = new FutureTask<>(nativeAd::closeAd, null);
        new Thread(close).start();
        close.get();
        // The container is only checked after the main looper has run its queued tasks.
        idle();
        assertEquals(View.INVISIBLE, container.getVisibility());
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void interstitialShowsClicksClosesAndIsReadyAgain() {
        ads.initAdSDK(activity);
        ads.openInterstitial(activity, events);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Clicking the ad's text view fires the click listener that render sets on it.
        findText(dialog.getWindow().getDecorView(), "948200003").performClick();
        dialog.dismiss();
        idle();

        // Expected order: showComplete when the dialog opens, click from the tap, close on
        // dismiss.
        assertEquals(Arrays.asList("showComplete", "click", "close"), events.list);
        // Ready again after the close, so a new interstitial must have been loaded.
        assertTrue(ads.isInterstitialReady());
    }

    @Test
    public void rewardVideoRewardsOnlyWhenPlayedToTheEnd() {
        ads.initAdSDK(activity);
        ads.openRewardVideo(activity, events);
        // Twenty seconds of looper time lets the video play to its end before the dialog is
        // dismissed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        ShadowDialog.getLatestDialog().dismiss();
        idle();
        assertEquals(Arrays.asList("videoShowComplete", "videoClose:true"), events.list);

        events.list.clear();
        ads.openRewardVideo(activity, events);
        // Dismissing at once ends the video early, so the close must carry no reward.
        ShadowDialog.getLatestDialog().dismiss();
        idle();
        assertEquals(Arrays.asList("videoClose:false"), events.list);
    }

    @Test
    public void fullScreenVideoCompletesOrIsSkipped() {
        ads.initAdSDK(activity);
        ads.openFullscreenAd(activity, events);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        ShadowDialog.getLatestDialog().dismiss();
        idle();
        assertEquals(Arrays.asList("showComplete", "close"), events.list);

        events.list.clear();
        ads.openFullscreenAd(activity, events);
        ShadowDialog.getLatestDialog().dismiss();
        idle();
        assertEquals(Arrays.asList("skip", "close"), events.list);

        events.list.clear();
        // A GMFullScreenAd that was never loaded must answer its open with a single close.
        new GMFullScreenAd().openAd(events);
        assertEquals(Arrays.asList("close"), events.list);
    }

    // ---- rules the jobs rest on ----

    @Test
    public void unknownChannelOrMissingConfigFailsInitAndLoadsNothing() throws Exception {
        JSONObject config = shippedConfig();
        // Sets the channel to one the adapter is expected not to know.
        config.getJSONObject("supplier").getJSONObject("tj").put("channel", "GMOTHER");
        // The second pass, with null, gives assets holding no config file at all.
        for (String json : new String[] {config.toString(), null}) {
            activity.assets = assetsWith(json);
            // A new adapter on each pass, so ads loaded earlier cannot make the checks pass.
            ads = new GMcsjAds();
            ads.initAdSDK(activity);

            assertFalse(ads.isRewardVideoReady());
            assertFalse(ads.isInterstitialReady());
            assertFalse(ads.isFullscreenReady());
            // No splash may be started either.
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
    }

    @Test
    public void missingIdLoadsNothingOfThatKindAndItsOpenAnswersAtOnce() throws Exception {
        JSONObject config = shippedConfig();
        JSONObject hykb = config.getJSONObject("supplier").getJSONObject("hykb");
        // Removes the ids of the three kinds from the hykb supplier entry; the other kinds keep
        // theirs.
        hykb.remove("rewardVideoId");
        hykb.remove("interstitialId");
        hykb.remove("intersVideoId");
        activity.assets = assetsWith(config.toString());
        ads.initAdSDK(activity);

        assertFalse(ads.isRewardVideoReady());
        assertFalse(ads.isInterstitialReady());
        assertFalse(ads.isFullscreenReady());
        ads.openRewardVideo(activity, events);
        ads.openInterstitial(activity, events);
        ads.openFullscreenAd(activity, events);
        // Each open must answer at once: the reward video closes without reward and the other two
        // close, with no dialog shown.
        assertEquals(Arrays.asList("videoClose:false", "close", "close"), events.list);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeShowsNoSplash() {
        ads.initAdSDK(activity);

        assertTrue(ads.isRewardVideoReady());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    // ---- helpers ----

    private View content() {
        return activity.findViewById(android.R.id.content);
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, activity.getResources().getDisplayMetrics());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search that returns the first TextView whose text equals the given string, or
     * null. contentEquals compares against any CharSequence the view holds.
     */
    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private JSONObject shippedConfig() throws Exception {
        try (InputStream in = activity.getAssets().open("supplierconfig.json")) {
            // The "\A" delimiter makes Scanner return the whole stream as one token.
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
    }

    /** Assets from an apk that holds the given supplierconfig.json, or no config when json is null. */
    @SuppressWarnings("deprecation")
    private static AssetManager assetsWith(String json) throws Exception {
        // Builds a temporary apk-shaped zip whose entries under assets/ become the assets of a new
        // AssetManager.
        File apk = File.createTempFile("config", ".apk");
        apk.deleteOnExit();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            // With null json, the entry gets another name, so the apk has assets but no
            // supplierconfig.json.
            zip.putNextEntry(new ZipEntry(json != null ? "assets/supplierconfig.json" : "assets/none.txt"));
            zip.write((json != null ? json : "").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        // The AssetManager constructor and addAssetPath are deprecated, hence the suppression
        // above.
        AssetManager assets = new AssetManager();
        assets.addAssetPath(apk.getPath());
        return assets;
    }
}
