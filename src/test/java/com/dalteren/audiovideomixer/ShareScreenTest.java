/*
 * Robolectric tests of ShareVideoActivity's details and buttons, each run on a file that open
 * creates at a given byte length and registers with a given duration. They check how the duration
 * and size are formatted and which extensions let the card open a viewer. They also check that
 * each share button either starts a send to one package, shows a toast when that target is
 * missing, or opens the system chooser, and that the home menu item returns to
 * CreationVideoActivity.
 */
package com.dalteren.audiovideomixer;

import static com.dalteren.audiovideomixer.Media.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.widget.ImageView;

import com.dalteren.audiovideomixer.ui.CreationVideoActivity;
import com.dalteren.audiovideomixer.ui.ShareVideoActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;

@RunWith(RobolectricTestRunner.class)
public class ShareScreenTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ShareVideoActivity open(String name, long bytes, int durationMs) throws Exception {
        File video = new File(folder.getRoot(), name);
        // setLength creates a file of that size without writing any media, so no frame can be read
        // from it.
        try (RandomAccessFile file = new RandomAccessFile(video, "rw")) {
            file.setLength(bytes);
        }
        // Only the shadow player and the metadata retriever know the duration; the file itself
        // holds no media.
        Media.register(video.getPath(), durationMs);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareVideoActivity.class)
                .putExtra("outputvideo", video.getPath());
        return Robolectric.buildActivity(ShareVideoActivity.class, intent).setup().get();
    }

    @Test
    public void durationShowsHoursOnlyWhenThereAreAnyAndSizeShowsMegabytesAbove1024Kilobytes() throws Exception {
        // 3725000 ms is 1 h 2 min 5 s, and 1572864 bytes is 1536 KB, shown as 1 MB because the
        // division keeps only whole units.
        ShareVideoActivity screen = open("long.mp4", 1572864, 3725000);
        assertEquals("1:02:05", text(screen, R.id.dShareVideoDuration));
        assertEquals("1 MB", text(screen, R.id.dVideoSize));
        // No frame can be read from this file: the placeholder shows.
        ImageView thumb = screen.findViewById(R.id.iv_thumb);
        assertEquals(R.drawable.ic_launcher, shadowOf(thumb.getDrawable()).getCreatedFromResId());
        // Exactly 1048576 bytes is 1024 KB and is still shown in kilobytes, so megabytes begin
        // only above 1024 KB.
        assertEquals("1024 KB", text(open("short.mp4", 1048576, 125000), R.id.dVideoSize));
    }

    @Test
    public void theCardOpensAViewerOnlyForTheFourVideoExtensions() throws Exception {
        // Each of these extensions opens an ACTION_VIEW intent with the file's URI.
        for (String name : new String[]{"a.mp4", "a.avi", "a.mkv", "a.vob"}) {
            ShareVideoActivity screen = open(name, 10, 1000);
            screen.findViewById(R.id.dCardView).performClick();
            Intent view = shadowOf(screen).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(Uri.fromFile(new File(folder.getRoot(), name)), view.getData());
        }
        // A .mov file starts nothing.
        ShareVideoActivity screen = open("a.mov", 10, 1000);
        screen.findViewById(R.id.dCardView).performClick();
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void shareButtonsSendTheVideoOrSayTheAppIsMissing() throws Exception {
        // With checkActivities on, starting an intent that no activity resolves throws, as it
        // would on a device.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // A fake app with an activity that accepts video sends is installed, so only that share
        // target resolves.
        ComponentName whatsapp = new ComponentName("com.whatsapp", "com.whatsapp.Share");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(whatsapp);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("video/*");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(whatsapp, filter);
        ShareVideoActivity screen = open("mix.mp4", 10, 1000);
        Uri stream = Uri.fromFile(new File(folder.getRoot(), "mix.mp4"));

        screen.findViewById(R.id.iv_whatsandroid).performClick();
        Intent sent = shadowOf(screen).getNextStartedActivity();
        // The send is addressed to that package and carries the file's URI as its stream.
        assertEquals("com.whatsapp", sent.getPackage());
        assertEquals(stream, sent.getParcelableExtra(Intent.EXTRA_STREAM));
        screen.findViewById(R.id.iv_facebook).performClick();
        // The other two targets are not installed, so the screen shows a toast instead of starting
        // a send.
        assertEquals("Facebook doesn't installed", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.iv_Insta).performClick();
        assertEquals("Instagram doesn't installed", ShadowToast.getTextOfLatestToast());

        // A device always has the system chooser.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        // The chooser intent is started whether or not any target is installed.
        screen.findViewById(R.id.iv_Share_More).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent, which carries the same stream.
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(stream, shared.getParcelableExtra(Intent.EXTRA_STREAM));

        shadowOf(screen).clickMenuItem(R.id.sharehome);
        // The home menu item starts the home screen.
        assertEquals(CreationVideoActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
