/*
 * Drives the home screen under Robolectric. Picking a video through the content chooser should
 * open the trim screen with the file path as an extra. Mixes saved in the external "Audio Video
 * Mixer" folder should be listed and open the share screen. A loaded interstitial should show on
 * the trim screen only after about 1.5 s. The tests share the static VideoTrimmer.interstitialAd,
 * so the ad test sets its own listener and marks the ad loaded.
 */
package com.dalteren.audiovideomixer;

import static com.dalteren.audiovideomixer.Media.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.ListView;

import com.VideoTrimmer;
import com.dalteren.audiovideomixer.ui.CreationVideoActivity;
import com.dalteren.audiovideomixer.ui.ShareVideoActivity;
import com.dalteren.audiovideomixer.ui.VideoAudioActivity;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void thePickedVideoOpensTheTrimScreen() {
        CreationVideoActivity home = Robolectric.buildActivity(CreationVideoActivity.class).setup().get();
        // The ad starts unloaded because InterstitialAd.isAdLoaded only turns true through
        // setAdLoaded, and loadAd only reports an error.
        assertFalse(VideoTrimmer.interstitialAd.isAdLoaded());

        home.findViewById(R.id.btnSelectVideo).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("video/*", pick.intent.getType());
        // receiveResult hands the chooser's answer back as if the user had picked the file, and
        // the home screen is expected to start the trim screen straight away.
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File("/sdcard/clip.mp4"))));
        Intent trim = shadowOf(home).getNextStartedActivity();
        assertEquals(VideoAudioActivity.class.getName(), trim.getComponent().getClassName());
        assertEquals("/sdcard/clip.mp4", trim.getStringExtra("EXTRA_VIDEO_PATH"));
    }

    @Test
    public void theSavedMixesAreListedAndOpenTheShareScreen() throws Exception {
        File mixes = new File(Environment.getExternalStorageDirectory(), "Audio Video Mixer");
        // assertTrue fails if the folder already exists, since mkdirs then returns false.
        assertTrue(mixes.mkdirs());
        assertTrue(new File(mixes, "Mix_b.mp4").createNewFile());
        // Mix_a.mp4 is created second, yet the assertions below expect it as item 0.
        assertTrue(new File(mixes, "Mix_a.mp4").createNewFile());
        CreationVideoActivity home = Robolectric.buildActivity(CreationVideoActivity.class).setup().get();

        ListView list = home.findViewById(R.id.lvCreations);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Mix_a.mp4", list.getAdapter().getItem(0));
        // Position 1 is the second item, Mix_b.mp4, whose full path the share screen should
        // receive under "outputvideo".
        list.performItemClick(null, 1, 1);
        Intent share = shadowOf(home).getNextStartedActivity();
        assertEquals(ShareVideoActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(new File(mixes, "Mix_b.mp4").getPath(), share.getStringExtra("outputvideo"));
    }

    @Test
    public void theTrimScreenShowsALoadedAdAfterOneAndAHalfSeconds() {
        CreationVideoActivity home = Robolectric.buildActivity(CreationVideoActivity.class).setup().get();
        // A one-element array lets the anonymous listener set a flag the test reads, because a
        // captured local must be effectively final.
        boolean[] shown = {false};
        VideoTrimmer.interstitialAd.setAdListener(new InterstitialAdListener() {
            public void onInterstitialDisplayed(Ad ad) {
                shown[0] = true;
            }

            public void onInterstitialDismissed(Ad ad) {
            }

            public void onError(Ad ad, AdError adError) {
            }

            public void onAdLoaded(Ad ad) {
            }

            public void onAdClicked(Ad ad) {
            }

            public void onLoggingImpression(Ad ad) {
            }
        });
        // Without this, show() returns false and never calls onInterstitialDisplayed.
        VideoTrimmer.interstitialAd.setAdLoaded(true);

        Robolectric.buildActivity(VideoAudioActivity.class, new Intent(home, VideoAudioActivity.class)
                .putExtra("EXTRA_VIDEO_PATH", "/sdcard/clip.mp4")).setup();
        // The checks around the two idle calls bound the delay: no display after 1400 ms, but
        // display by 1500 ms.
        idle(1400);
        assertFalse(shown[0]);
        idle(100);
        assertTrue(shown[0]);
    }
}
