/*
 * Robolectric tests of adding music on the trim screen and of reading track details. The first
 * test runs the whole path: the trim screen starts MusicEditActivity for a result, the music
 * screen receives a picked file and copies it to the work folder, and the trim screen takes the
 * result and shows the song. It then checks that play and pause start and stop the video player
 * and the music player together. The second test installs a fake media store provider and checks
 * AudioTrackInfo for a known track and for paths the store does not know.
 */
package com.dalteren.audiovideomixer;

import static com.dalteren.audiovideomixer.Media.idle;
import static com.dalteren.audiovideomixer.Media.players;
import static com.dalteren.audiovideomixer.Media.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.AppStorage;
import com.AudioTrackInfo;
import com.dalteren.audiovideomixer.ui.MusicEditActivity;
import com.dalteren.audiovideomixer.ui.VideoAudioActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AddMusicTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void addMusicShowsThePickedSongAndPlaysItWithTheMutedVideo() throws Exception {
        // A 30-second sine tone made with ffmpeg serves as the picked song.
        File song = Media.ffmpeg(new File(folder.getRoot(), "song.mp3"), "-f", "lavfi", "-i", "sine=duration=30");
        // A 10-second clip, not in cutout mode; its prepared event has already been delivered.
        VideoAudioActivity trim = Media.openTrimScreen("/sdcard/clip.mp4", 10000, false);

        trim.findViewById(R.id.ddAddMusic).performClick();
        ShadowActivity.IntentForResult addMusic = shadowOf(trim).getNextStartedActivityForResult();
        // The trim screen starts the music screen with request code 103, and the same intent is
        // answered below.
        assertEquals(103, addMusic.requestCode);
        MusicEditActivity music = Robolectric.buildActivity(MusicEditActivity.class, addMusic.intent).setup().get();
        ShadowActivity.IntentForResult pick = shadowOf(music).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("audio/*", pick.intent.getType());
        // A file URI does not have the content scheme, so MusicEditActivity uses the URI's own
        // path.
        shadowOf(music).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(song)));
        assertTrue(music.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(music).getResultCode());

        File temp = new File(AppStorage.workDir, "temp.mp3");
        // The copy must match the picked file byte for byte.
        assertArrayEquals(Files.readAllBytes(song.toPath()), Files.readAllBytes(temp.toPath()));
        // The copy is registered so the shadow player can load it as a 30-second track.
        Media.register(temp.getAbsolutePath(), 30000);
        // No data intent is sent, because the trim screen reads the music from VideoTrimmer's
        // statics.
        shadowOf(trim).receiveResult(addMusic.intent, Activity.RESULT_OK, null);
        assertTrue(trim.findViewById(R.id.ddMusicData).isShown());
        // The title is the file name without its extension.
        assertEquals("song", text(trim, R.id.tv_songname));
        assertEquals("Change Music", text(trim, R.id.ddAddMusic));

        trim.findViewById(R.id.icon_video_play).performClick();
        idle(0);
        assertTrue(players.get(0).isReallyPlaying());
        // The first player created is the video, and a left volume of 0 shows it plays muted; the
        // second player is the music.
        assertEquals(0f, players.get(0).getLeftVolume(), 0f);
        assertTrue(players.get(1).isReallyPlaying());
        // A tap on the video area pauses both players.
        trim.findViewById(R.id.videoContainer).performClick();
        assertFalse(players.get(0).isReallyPlaying());
        assertFalse(players.get(1).isReallyPlaying());

        // Once the video has played to its end, play starts the video and the music again.
        trim.findViewById(R.id.icon_video_play).performClick();
        // 11 seconds of looper time runs past the end of the 10-second video, so the video player
        // has stopped.
        idle(11000);
        assertFalse(players.get(0).isReallyPlaying());
        trim.findViewById(R.id.icon_video_play).performClick();
        idle(0);
        assertTrue(players.get(0).isReallyPlaying());
        assertTrue(players.get(1).isReallyPlaying());
    }

    @Test
    public void trackInfoComesFromTheMediaStoreOrElseFromTheFileName() {
        // Queries under the media store authority are answered by this provider in place of the
        // device's store.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();

        // The store's row gives the title, artist, album, year and duration; the genre is the one
        // whose member list holds the path.
        AudioTrackInfo found = new AudioTrackInfo(activity, MediaStoreProvider.PATH);
        assertEquals("Blue Train", found.title);
        assertEquals("Ann", found.artist);
        assertEquals("Live", found.album);
        assertEquals(1999, found.year);
        assertEquals(180000, found.duration);
        assertEquals("Jazz", found.genre);

        // For a path the store does not know, the title comes from the file name, artist and genre
        // are empty and year is -1.
        AudioTrackInfo missing = new AudioTrackInfo(activity, "/sdcard/Music/other.mp3");
        assertEquals("other", missing.title);
        assertEquals("", missing.artist);
        assertEquals(-1, missing.year);
        assertEquals("", missing.genre);
        // A dot in a folder name is not taken for an extension, so the title is the whole last
        // name.
        assertEquals("song", new AudioTrackInfo(activity, "/sdcard/Music.d/song").title);
        // Every cursor the provider handed out must have been closed by AudioTrackInfo.
        for (Cursor cursor : MediaStoreProvider.cursors) {
            assertTrue(cursor.isClosed());
        }
    }

    /** The device's media store with one track, in the genre Jazz. */
    public static final class MediaStoreProvider extends ContentProvider {
        static final String PATH = "/sdcard/Music/track01.mp3";
        static final List<Cursor> cursors = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The columns follow the caller's projection, so each row below must list its values
            // in that projection's order.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursors.add(cursor);
            // Only a query whose first selection argument is PATH matches the track.
            boolean match = args != null && PATH.equals(args[0]);
            // The genre list holds two genres, with ids 1 and 2.
            if (uri.getLastPathSegment().equals("genres")) {
                cursor.addRow(new Object[]{"1", "Rock"});
                cursor.addRow(new Object[]{"2", "Jazz"});
            } else if (uri.getLastPathSegment().equals("members")) {
                // The member list of genre 2, read from the fourth path segment, is the only one
                // that holds the track, so the track's genre is Jazz.
                if (match && uri.getPathSegments().get(3).equals("2")) {
                    cursor.addRow(new Object[]{PATH});
                }
            } else if (match) {
                // Seven values, one per column of the expected projection: an id, title, artist,
                // album, year, duration in milliseconds and the path.
                cursor.addRow(new Object[]{7, "Blue Train", "Ann", "Live", 1999, 180000, PATH});
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * The tests need no insert, update, delete or type, so these return empty results.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
