/*
 * Keeps a string-to-string map in a private preferences file and writes bitmaps as JPEG files.
 * getMap reads every stored entry into a new HashMap, and putMap replaces the whole stored set
 * with the given map. saveBitmap does not touch the preferences.
 */
package com;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the map of video path to thumbnail folder across runs, and writes thumbnails.
 */
public final class ThumbnailStorage {
    private static final String PREFS_NAME = "thumbnail_folders";

    private ThumbnailStorage() {
    }

    public static HashMap<String, String> getMap(Context context) {
        HashMap<String, String> map = new HashMap<>();
        for (Map.Entry<String, ?> entry : prefs(context).getAll().entrySet()) {
            // Every stored value is cast to String, so the file must hold only strings, as putMap
            // writes them.
            map.put(entry.getKey(), (String) entry.getValue());
        }
        return map;
    }

    public static void putMap(Context context, HashMap<String, String> map) {
        // Clearing first makes the stored set match the map exactly, so keys missing from the map
        // are removed.
        SharedPreferences.Editor editor = prefs(context).edit().clear();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        // commit writes synchronously before returning, so a getMap right after sees the new
        // entries.
        editor.commit();
    }

    public static void saveBitmap(Bitmap bitmap, File file) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            // Quality 90 on the JPEG scale of 0 to 100; the stream is closed when the try block
            // ends, also when compress or the write fails.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
