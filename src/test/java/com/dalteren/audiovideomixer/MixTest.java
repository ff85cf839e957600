/*
 * An end-to-end Robolectric test of mixing. It makes a real 10-second clip and a 30-second tone
 * with ffmpeg, drags the trim range to 20% and 50%, hands over the music the way MusicEditActivity
 * does, and presses Done. It then waits for the background mix to start the share screen, checks
 * the written file with ffprobe and checks the details the share screen shows. probe runs ffprobe
 * and returns its trimmed output.
 */
package com.dalteren.audiovideomixer;

import static com.dalteren.audiovideomixer.Media.idle;
import static com.dalteren.audiovideomixer.Media.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;

import com.AppStorage;
import com.VideoTrimmer;
import com.dalteren.audiovideomixer.ui.ShareVideoActivity;
import com.dalteren.audiovideomixer.ui.VideoAudioActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MixTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void doneMixesTheTrimmedVideoWithTheMusicAndOpensTheShareScreen() throws Exception {
        // -g 1 makes every frame a key frame, so each frame can start a cut.
        File clip = Media.ffmpeg(new File(folder.getRoot(), "clip.mp4"),
                "-f", "lavfi", "-i", "testsrc=size=160x120:rate=10", "-t", "10", "-g", "1", "-c:v", "mpeg4");
        File song = Media.ffmpeg(new File(folder.getRoot(), "song.mp3"), "-f", "lavfi", "-i", "sine=duration=30");
        VideoAudioActivity trim = Media.openTrimScreen(clip.getPath(), 10000, false);
        // 20% and 50% of 10 seconds keep the span from 2 s to 5 s, the 3 seconds checked below.
        TrimScreenTest.drag(trim.findViewById(R.id.timeLineBar), 0, 20);
        TrimScreenTest.drag(trim.findViewById(R.id.timeLineBar), 1, 50);
        // The music as MusicEditActivity hands it on.
        File temp = new File(AppStorage.workDir, "temp.mp3");
        Files.copy(song.toPath(), temp.toPath());
        VideoTrimmer.musicFile = temp;
        VideoTrimmer.musicTitle = "song";
        Media.register(temp.getPath(), 30000);
        // Request code 103 with no data, as the music screen returns it.
        trim.onActivityResult(103, Activity.RESULT_OK, null);

        shadowOf(trim).clickMenuItem(R.id.done);
        idle(0);
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The gallery must not be told of the mix before the file is written.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().isEmpty());
        // The mix runs on background threads; waitFor keeps running the main looper until the
        // share screen has been started.
        Media.waitFor(() -> shadowOf(trim).peekNextStartedActivity() != null);
        Intent share = shadowOf(trim).getNextStartedActivity();
        assertFalse(dialog.isShowing());
        // The dialog's last message ends in a percentage.
        assertTrue(shadowOf(dialog).getMessage().toString().matches("Mix Audio Video \\d+%"));
        assertTrue(trim.isFinishing());

        File mix = new File(share.getStringExtra("outputvideo"));
        assertTrue(mix.getName().startsWith("Mix_clip_"));
        // The gallery learns of the mix once it is written.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(mix.getPath()));
        assertTrue(ShadowMediaScannerConnection.getSavedMimeTypes().contains("video/mp4"));
        // The video stream lasts 3 seconds, within 0.2 seconds.
        assertEquals(3.0, Double.parseDouble(probe(mix, "v:0", "stream=duration")), 0.2);
        assertEquals("mp3", probe(mix, "a:0", "stream=codec_name"));
        // What a device would read from the mix.
        int durationMs = (int) (Double.parseDouble(probe(mix, "v:0", "format=duration")) * 1000);
        Media.register(mix.getPath(), durationMs);
        ShareVideoActivity screen = Robolectric.buildActivity(ShareVideoActivity.class, share).setup().get();
        assertEquals(mix.getName(), text(screen, R.id.dVideoTitle));
        // The share screen shows 30 seconds, so the container runs for the full music length while
        // the video stream lasts 3 seconds.
        assertEquals("00:30", text(screen, R.id.dShareVideoDuration));
        // Below 1024 KB, the size is shown in whole kilobytes using integer division.
        assertEquals(mix.length() / 1024 + " KB", text(screen, R.id.dVideoSize));
    }

    private static String probe(File file, String stream, String entry) throws Exception {
        List<String> cmd = new ArrayList<>(List.of("ffprobe", "-v", "error", "-select_streams", stream,
                "-show_entries", entry, "-of", "csv=p=0", file.getPath()));
        Process process = new ProcessBuilder(cmd).start();
        // The output is read before waitFor, so a full pipe cannot hold up the process; csv=p=0
        // prints only the value.
        String out = new String(process.getInputStream().readAllBytes()).trim();
        process.waitFor();
        return out;
    }
}
