/*
 * Runs one scripted session against GMcsjAds under Robolectric and prints each step and each ad
 * callback to standard output. The main looper only moves when wait is called, so timed events
 * such as the splash countdown or the end of a video happen only inside those calls. The order is
 * fixed: init first, then the splash activity built from the intent that init started, then banner
 * and native, then an interstitial, a reward video and a full-screen ad, each closed by dismissing
 * its dialog, and finally banner and native are closed.
 */
package com.midelio.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.midelio.csjads.GMSplashAd;
import com.midelio.csjads.GMcsjAds;
import com.midelio.gmcore.GMBaseAds;
import com.midelio.gmcore.GMInterCallback;
import com.midelio.gmcore.GMRewardCallback;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays the game's part under Robolectric: starts the adapter, opens every kind of ad and acts as
 * a player would. Run it with: mvn -q test -Dtest=ExampleGame
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {

    /** What the game does with the ads' callbacks: here, print them. */
    static class PrintingCallback implements GMInterCallback, GMRewardCallback {
        /**
         * Label put before every printed event, so output from the three callbacks can be told
         * apart.
         */
        private final String ad;

        PrintingCallback(String ad) {
            this.ad = ad;
        }

        public void onClose() { say("onClose"); }
        public void onClick() { say("onClick"); }
        public void onShowComplete() { say("onShowComplete"); }
        public void onSkipVideo() { say("onSkipVideo"); }
        public void onError(String msg) { say("onError " + msg); }
        public void onClickDislike(String reason) { say("onClickDislike " + reason); }
        public void onVideoClose(boolean giveReward) { say("onVideoClose giveReward=" + giveReward); }
        public void onVideoClick() { say("onVideoClick"); }
        public void onVideoShowComplete() { say("onVideoShowComplete"); }
        public void onVideoError(String msg) { say("onVideoError " + msg); }

        /**
         * Every callback ends here and prints one line, e.g. "game: interstitial onClick".
         */
        private void say(String what) {
            System.out.println("game: " + ad + " " + what);
        }
    }

    @Test
    public void play() {
        // Sends android.util.Log output, such as the "gmlog" lines, to standard output so it
        // interleaves with the game's own prints.
        ShadowLog.stream = System.out;
        // setup takes the activity through create, start and resume, so it has a window for views
        // and dialogs.
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        GMBaseAds ads = new GMcsjAds();

        System.out.println("game: initAdSDK");
        ads.initAdSDK(game);
        // Robolectric records a started activity instead of launching it, so the splash is built
        // by hand from the recorded intent.
        Intent splash = shadowOf(game).getNextStartedActivity();
        GMSplashAd splashAd = Robolectric.buildActivity(GMSplashAd.class, splash).setup().get();
        // Five seconds of looper time is also what the splash test allows before it expects the
        // splash to be finishing.
        wait(Duration.ofSeconds(5));
        System.out.println("game: splash finished = " + splashAd.isFinishing());

        System.out.println("game: openBanner, openNative");
        ads.openBanner(game);
        ads.openNative(game, 0.5f);

        System.out.println("game: openInterstitial, tap it, then close it");
        ads.openInterstitial(game, new PrintingCallback("interstitial"));
        tapAdIn(ShadowDialog.getLatestDialog());
        ShadowDialog.getLatestDialog().dismiss();
        // A zero wait runs only tasks already due, so callbacks queued by the dismiss arrive
        // before the next step prints.
        wait(Duration.ZERO);

        System.out.println("game: openRewardVideo, watch it to the end, then close it");
        ads.openRewardVideo(game, new PrintingCallback("reward video"));
        // Twenty seconds lets the video play to its end, which the tests expect to end in a close
        // with giveReward=true.
        wait(Duration.ofSeconds(20));
        ShadowDialog.getLatestDialog().dismiss();
        wait(Duration.ZERO);

        System.out.println("game: openFullscreenAd, skip it");
        ads.openFullscreenAd(game, new PrintingCallback("full-screen video"));
        // Dismissing at once counts as a skip; the tests expect skip and then close.
        ShadowDialog.getLatestDialog().dismiss();
        wait(Duration.ZERO);

        System.out.println("game: closeBanner, closeNative");
        ads.closeBanner();
        ads.closeNative();
    }

    /**
     * Clicks the first child of the dialog's content view, which is expected to be the ad view, so
     * its click listener fires.
     */
    private static void tapAdIn(Dialog dialog) {
        ViewGroup content = dialog.findViewById(android.R.id.content);
        content.getChildAt(0).performClick();
    }

    /**
     * Advances the main looper's clock by the given time and runs every task that falls due.
     */
    private static void wait(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }
}
