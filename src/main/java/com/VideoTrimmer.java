/*
 * Holds static state shared across the app and runs an external ffmpeg binary to combine media.
 * getDataPath resolves a content URI to its file-system DATA column. runFfmpegTrim cuts a time
 * range while taking one stream from each of two inputs, and reports percent progress parsed from
 * ffmpeg's output. The static totalDurationMs must be set before runFfmpegTrim, since progress is
 * measured against it.
 */
package com;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.facebook.ads.InterstitialAd;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

public final class VideoTrimmer {
    public static float trimStartSeconds;
    public static long totalDurationMs = 0;
    public static String lastFfmpegLine;

    public static String getDataPath(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        String column = MediaStore.Audio.Media.DATA;
        String[] projection = {column};
        try {
            cursor = context.getContentResolver().query(
                    uri, projection, selection, selectionArgs, null
            );
            // Returns the first row's value, or null when the query gives no cursor or no rows;
            // the cursor is closed in every case.
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(index);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    public static AudioTrackInfo currentTrack;
    public static float trimLengthSeconds;
    public static String musicTitle;
    public static File musicFile;
    public static InterstitialAd interstitialAd;

    public static String[] runFfmpegTrim(Context appContext, float ss, float duration, String mediaPath, String audioPath, String outputPath, ProgressListener progressListener) {
        String ffmpegPath = "/data/data/" + appContext.getPackageName() + "/ffmpeg";

        // Stream 0:0 of the first input and stream 1:0 of the second are copied without
        // re-encoding. -ss and -t select the range in seconds, and -y overwrites outputPath.
        String[] cmd = new String[]{ffmpegPath, "-y", "-ss", String.valueOf(ss), "-t", String.valueOf(duration), "-i", mediaPath, "-i", audioPath, "-map", "0:0", "-map", "1:0", "-acodec", "copy", "-vcodec", "copy", "-preset", "ultrafast", "-strict", "-2", outputPath};
        Process process = null;

        try {
            // Merging stderr into stdout lets one reader see ffmpeg's progress lines, which ffmpeg
            // writes to stderr.
            ProcessBuilder processBuilder = new ProcessBuilder(cmd).redirectErrorStream(true);
            process = processBuilder.start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

            String line;
            Log.v("Ads", "---Starting FFMPEG---");
            while ((line = reader.readLine()) != null) {

                lastFfmpegLine = line;

                try {
                    // Parse the "time=HH:MM:SS.xx" progress field of the ffmpeg output
                    String timePart = line.substring(line.lastIndexOf("time=") + "time=".length(), line.lastIndexOf("time=") + "time=".length() + 11);
                    String[] splitStr = timePart.split(":");

                    // For example, "00:01:30.50" gives 0 + 60000 + 30500 = 90500 ms; with
                    // totalDurationMs 181000 this reports "50%". A line too short or not parseable
                    // throws, and the catch below keeps the loop going.
                    long completedMs = (long) (
                                    (Double.parseDouble(splitStr[0].trim()) * 60 * 60 * 1000) +
                                    (Double.parseDouble(splitStr[1].trim()) * 60 * 1000) +
                                    (Double.parseDouble(splitStr[2].trim()) * 1000)
                    );

                    int value = (int) ((double) completedMs / (double) totalDurationMs * 100);

                    progressListener.onProgress(value + "%");

                } catch (Exception e) {
                    e.printStackTrace();
                }

                System.out.println("DD->" + lastFfmpegLine);


            }

            Log.v("Ads", "---Ending FFMPEG---");

        } catch (IOException e) {
            e.printStackTrace();
        }

        // The process is destroyed once its output ends, and the command array is returned to the
        // caller.
        if (process != null) {
            process.destroy();
        }

        return cmd;
    }

    public interface ProgressListener {
        void onProgress(String status);
    }
}
