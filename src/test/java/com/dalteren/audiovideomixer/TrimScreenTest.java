/*
 * Exercises the trim screen under Robolectric with native graphics, so views really draw to
 * bitmaps. A clip registered through Media with a length in ms opens with thumbs at 0 and 100
 * percent and a drawn timeline. Play and pause then follow clicks, and dragging the end thumb sets
 * the end time and stops playback there. Cutout mode plays around the range between the thumbs.
 * The helpers press play or drag a thumb through real touch events and then call idle(0) before
 * the caller's assertions. The thumbnail test checks that a failed extraction is not stored.
 */
package com.dalteren.audiovideomixer;

import static com.dalteren.audiovideomixer.Media.idle;
import static com.dalteren.audiovideomixer.Media.players;
import static com.dalteren.audiovideomixer.Media.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.ThumbnailExtractor;
import com.ThumbnailStorage;
import com.dalteren.audiovideomixer.VideoTrim.ViewsTrim.RangeSeekBarView;
import com.dalteren.audiovideomixer.ui.VideoAudioActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TrimScreenTest {
    private static final String CLIP = "/sdcard/clip.mp4";

    private static RangeSeekBarView range(VideoAudioActivity activity) {
        return activity.findViewById(R.id.timeLineBar);
    }

    private static void play(VideoAudioActivity activity) {
        activity.findViewById(R.id.icon_video_play).performClick();
        // idle(0) is called so work queued by the click can run before the caller inspects the
        // player.
        idle(0);
    }

    /** Drags thumb index of the range bar to value percent with the finger. */
    static void drag(RangeSeekBarView bar, int index, float value) {
        float half = bar.thumbs.get(0).width / 2f;
        // A thumb moves over the bar width minus one thumb width. For example, a 1000 px bar with
        // 40 px thumbs gives travel 960, so 50 percent maps to 480 + 20 = 500 px at the thumb
        // centre.
        float travel = bar.getWidth() - bar.thumbs.get(0).width;
        float from = bar.thumbs.get(index).offsetX + half;
        float to = value * travel / 100f + half;
        long t = SystemClock.uptimeMillis();
        // Down lands on the thumb's current centre, while move and up land on the target centre.
        // All three events share one timestamp.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, to, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, to, 10, 0));
        idle(0);
    }

    @Test
    public void trimScreenLoadsTheVideoWithItsTimelineAndPlays() throws Exception {
        VideoAudioActivity activity = Media.openTrimScreen(CLIP, 10000, false);

        // For a 10000 ms clip the end reads 00:10.00, in minutes, seconds and hundredths.
        assertEquals("00:00.00", text(activity, R.id.textTimeTrimStart));
        assertEquals("00:10.00", text(activity, R.id.textTimeTrimEnd));
        assertEquals(0f, range(activity).thumbs.get(0).position, 0f);
        assertEquals(100f, range(activity).thumbs.get(1).position, 0f);
        View timeline = activity.findViewById(R.id.timeLineView);
        // The frames reach the timeline later, so the check polls until the pixel half a height in
        // from the left and midway down is pure red.
        Media.waitFor(() -> {
            Bitmap drawn = Bitmap.createBitmap(timeline.getWidth(), timeline.getHeight(), Bitmap.Config.ARGB_8888);
            timeline.draw(new Canvas(drawn));
            return drawn.getPixel(timeline.getHeight() / 2, timeline.getHeight() / 2) == Color.RED;
        });

        play(activity);
        assertTrue(players.get(0).isReallyPlaying());
        // Tapping the video area is expected to pause playback.
        activity.findViewById(R.id.videoContainer).performClick();
        assertFalse(players.get(0).isReallyPlaying());
    }

    @Test
    public void thumbsKeepTheMinimumRangeAndPlaybackPausesAtTheEnd() {
        VideoAudioActivity activity = Media.openTrimScreen(CLIP, 10000, false);
        ShadowMediaPlayer player = players.get(0);

        // The end thumb at 50 percent of 10000 ms gives 5000 ms, shown as 00:05.00.
        drag(range(activity), 1, 50);
        assertEquals("00:05.00", text(activity, R.id.textTimeTrimEnd));
        play(activity);
        // After 6 s, playback should have stopped within 100 ms after the 5000 ms end, with the
        // play icon visible again.
        idle(6000);
        assertFalse(player.isReallyPlaying());
        assertTrue(player.getCurrentPositionRaw() >= 5000 && player.getCurrentPositionRaw() < 5100);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.icon_video_play).getVisibility());

        // setMinDuration(1000) keeps the end thumb 1 s, 10 %, after the start.
        drag(range(activity), 1, 4);
        // 4 percent is 400 ms, under the 1000 ms minimum, so the end thumb is held at 10.
        assertEquals(10f, range(activity).thumbs.get(1).position, 0f);
    }

    @Test
    public void aThumbDraggedBeforeThePlayerIsCreatedSetsTheRange() {
        Media.register(CLIP, 10000);
        // The activity is built directly rather than through openTrimScreen, and the drag below
        // happens at once after setup.
        VideoAudioActivity activity = Robolectric.buildActivity(VideoAudioActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), VideoAudioActivity.class).putExtra("EXTRA_VIDEO_PATH", CLIP)).setup().get();
        drag(range(activity), 1, 50);
        // After 500 ms the end time must still reflect the drag made earlier.
        idle(500);
        assertEquals("00:05.00", text(activity, R.id.textTimeTrimEnd));
    }

    @Test
    public void framesThatCannotBeReadAreExtractedAgainNextTime() {
        Context context = RuntimeEnvironment.getApplication();
        List<Bitmap> frames = new ArrayList<>();
        // No frames are registered for the clip yet, and the clip must not be kept in
        // ThumbnailStorage, so the next call extracts it again.
        ThumbnailExtractor.getInstance(context).extractThumbs(CLIP, 32, 32, 10000, 2, frames::add, folder -> {});
        assertFalse(ThumbnailStorage.getMap(context).containsKey(CLIP));

        // Once two frames are registered, the second call should return both frames, and the
        // second one must not be null.
        Media.registerFrames(CLIP, 10000, 2, Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888));
        frames.clear();
        ThumbnailExtractor.getInstance(context).extractThumbs(CLIP, 32, 32, 10000, 2, frames::add, folder -> {});
        assertEquals(2, frames.size());
        assertNotNull(frames.get(1));
    }

    @Test
    public void cutoutModeSkipsTheRangeBetweenTheThumbs() {
        VideoAudioActivity activity = Media.openTrimScreen(CLIP, 10000, true);
        ShadowMediaPlayer player = players.get(0);

        // Cutout mode starts with the thumbs at 25 and 75 percent, which is 2.5 s and 7.5 s of 10
        // s. The music controls area is expected to have height 0.
        assertEquals(25f, range(activity).thumbs.get(0).position, 0f);
        assertEquals(75f, range(activity).thumbs.get(1).position, 0f);
        assertEquals(0, activity.findViewById(R.id.dMusicFunction).getHeight());
        // Plays on from the end of the cut to the end of the video, then again from the start.
        play(activity);
        idle(3000);
        play(activity);
        idle(3000);
        assertTrue(player.isReallyPlaying());
        // A position past 7500 ms lies beyond the cut's end.
        assertTrue(player.getCurrentPositionRaw() > 7500);
    }

    @Test
    public void upClosesTheScreenAndDoneAsksForMusicFirst() {
        VideoAudioActivity activity = Media.openTrimScreen(CLIP, 10000, false);

        // Done without a chosen music track only shows a toast and keeps the screen open, while up
        // finishes the screen.
        shadowOf(activity).clickMenuItem(R.id.done);
        assertEquals("Select Music First !.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }
}
