package com.dalteren.audiovideomixer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dalteren.audiovideomixer.ui.VideoAudioActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Test helpers. Robolectric's media shadows play the device's decoder: what a device would read
 * from a file is registered here, and the prepared event that a device posts after
 * MediaPlayer.create is delivered by hand.
 */
final class Media {
    static final List<ShadowMediaPlayer> players = new ArrayList<>();

    private Media() {
    }

    /** Registers a media file of that length for the player and the metadata retriever. */
    static void register(String path, int durationMs) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
    }

    /** A frame at each time ThumbnailExtractor asks for. */
    static void registerFrames(String path, long durationMs, long frameCount, Bitmap frame) {
        float frameGap = (float) (durationMs / 1000L) / (float) frameCount;
        float floatTime = 1.0f;
        for (int x = 0; x < frameCount; x++, floatTime += frameGap) {
            ShadowMediaMetadataRetriever.addFrame(path, (int) (floatTime * 1000000), frame);
        }
    }

    /**
     * Opens the trim screen as the launcher does, with red frames for the timeline, and delivers
     * the player's prepared event.
     */
    static VideoAudioActivity openTrimScreen(String path, int durationMs, boolean cutout) {
        players.clear();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            // A device throws when a player is used in a state that does not allow the call.
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
            players.add(shadow);
        });
        register(path, durationMs);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoAudioActivity.class)
                .putExtra("EXTRA_VIDEO_PATH", path).putExtra("EXTRA_TRIMMER_CUTOUT", cutout);
        VideoAudioActivity activity = Robolectric.buildActivity(VideoAudioActivity.class, intent).setup().get();
        View timeline = activity.findViewById(R.id.timeLineView);
        Bitmap red = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        registerFrames(path, durationMs, timeline.getWidth() / timeline.getHeight(), red);
        idle(500);
        players.get(players.size() - 1).invokePreparedListener();
        idle(0);
        return activity;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** Runs the main looper until the condition holds, while background threads work. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Runs Debian's ffmpeg, the stand-in for the binary the app ships. */
    static File ffmpeg(File out, String... args) throws Exception {
        List<String> cmd = new ArrayList<>(List.of("/data/data/com.dalteren.audiovideomixer/ffmpeg", "-y", "-loglevel", "error"));
        cmd.addAll(List.of(args));
        cmd.add(out.getAbsolutePath());
        Process process = new ProcessBuilder(cmd).inheritIO().start();
        assertTrue(process.waitFor() == 0);
        return out;
    }
}
