/*
 * Looks up an audio file's metadata in the Android media store by its file path. The constructor
 * first sets the title from the file name, then loadMetadata fills the genre from the genre tables
 * and the title, artist, album, year and duration from the audio table. Any exception there is
 * swallowed, so each field keeps whatever was set before the failure. Callers read the public
 * fields directly after construction.
 */
package com;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.HashMap;

/**
 * A class containing information about an audio track. Tries to load genre, title, artist, album,
 * year and duration from the media store.
 */
public final class AudioTrackInfo {
    /**
     * year stays -1 and duration stays 0 when the track has no media store row.
     */
    public int year = -1, duration;
    public Uri genresUri = MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI;
    public Activity activity = null;
    public String album = "", artist = "", title = "", path = "", genre = "";

    private static int getIntColumn(Cursor c, String column) {
        return c.getInt(c.getColumnIndexOrThrow(column));
    }

    private static String getStringColumn(Cursor c, String column) {
        String x = c.getString(c.getColumnIndexOrThrow(column));
        // Both a null cell and an empty cell map to null, so artist and album may end up null
        // rather than empty.
        return x != null && x.length() > 0 ? x : null;
    }

    /**
     * Strips folder and extension, e.g. "/music/song.mp3" gives "song". A name with no '.' is
     * kept whole.
     */
    private static String fileBaseName(String path) {
        int start = path.lastIndexOf('/') + 1;
        // A dot before the last slash is ignored: for "/music/a.b/song", dot is 8, which is below
        // start 11, so the result is "song".
        int dot = path.lastIndexOf('.');
        return path.substring(start, dot < start ? path.length() : dot);
    }

    public AudioTrackInfo(Activity act, String path) {
        this.activity = act;
        this.path = path;
        this.title = fileBaseName(path);
        try {
            loadMetadata();
        } catch (Exception ignore) {
        }
    }

    private void loadMetadata() {
        ContentResolver res;
        Uri uri;
        String[] projection;

        res = activity.getContentResolver();
        projection = new String[]{"_id", "name"};
        Cursor cursor = res.query(genresUri, projection, null, null, null);

        HashMap<String, String> genresHash = new HashMap<>();
        // Every genre id and name is collected first; the loop below then asks each genre's
        // members table whether it holds this exact path.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            genresHash.put(cursor.getString(0), cursor.getString(1));
            cursor.moveToNext();
        }
        cursor.close();

        genre = "";
        // HashMap order is unspecified, so for a track in several genres, the genre whose id is
        // visited first wins.
        for (String id : genresHash.keySet()) {
            uri = Uri.parse(genresUri.toString() + "/" + id + "/members");
            cursor = activity.getContentResolver().query(uri, new String[]{MediaStore.Audio.Genres.Members.DATA}, MediaStore.Audio.Genres.Members.DATA + " = ?", new String[]{path}, null);
            if (cursor.getCount() != 0) {
                cursor.close();
                genre = genresHash.get(id);
                break;
            }
            cursor.close();
        }

        uri = MediaStore.Audio.Media.getContentUriForPath(path);
        cursor = activity.getContentResolver().query(
                uri,
                new String[]{
                        MediaStore.Audio.AudioColumns._ID,
                        MediaStore.Audio.AudioColumns.TITLE,
                        MediaStore.Audio.AudioColumns.ARTIST,
                        MediaStore.Audio.AudioColumns.ALBUM,
                        MediaStore.Audio.AudioColumns.YEAR,
                        MediaStore.Audio.AudioColumns.DURATION,
                        MediaStore.Audio.AudioColumns.DATA
                },
                MediaStore.Audio.AudioColumns.DATA + " = ?",
                new String[]{path},
                null
        );

        // With no row, the title falls back to the file name and artist, album and year are reset,
        // while genre and duration keep their earlier values.
        if (cursor.getCount() == 0) {
            cursor.close();
            title = fileBaseName(path);
            artist = "";
            album = "";
            year = -1;
            return;
        }

        cursor.moveToFirst();

        title = getStringColumn(cursor, MediaStore.Audio.AudioColumns.TITLE);
        if (title == null || title.length() == 0) {
            title = fileBaseName(path);
        }

        artist = getStringColumn(cursor, MediaStore.Audio.AudioColumns.ARTIST);
        album = getStringColumn(cursor, MediaStore.Audio.AudioColumns.ALBUM);
        year = getIntColumn(cursor, MediaStore.Audio.AudioColumns.YEAR);
        duration = getIntColumn(cursor, MediaStore.Audio.AudioColumns.DURATION);
        cursor.close();
    }
}
