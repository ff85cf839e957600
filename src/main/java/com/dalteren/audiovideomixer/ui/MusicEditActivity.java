/*
 * Opens the system picker for audio as soon as the screen is created, and finishes after the one
 * result comes back. On success it builds an AudioTrackInfo from the resolved path, copies the
 * picked stream to temp.mp3 in AppStorage.workDir and sets RESULT_OK. Any other outcome leaves
 * RESULT_CANCELED.
 */
package com.dalteren.audiovideomixer.ui;

import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.AppStorage;
import com.AudioTrackInfo;
import com.BaseActivity;
import com.StreamCopier;
import com.VideoTrimmer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Asks the system for one audio file and copies it to temp.mp3 in the app's files folder. The
 * track and the copy are handed on through VideoTrimmer's statics.
 */
public class MusicEditActivity extends BaseActivity {
    private static final int REQUEST_PICK_AUDIO = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.setType("audio/*");
        startActivityForResult(pick, REQUEST_PICK_AUDIO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Set first, so a cancelled pick or a failed copy reports cancelled to the caller.
        setResult(RESULT_CANCELED);
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri uri = data.getData();
            String path = ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())
                    ? VideoTrimmer.getDataPath(this, uri, null, null) : uri.getPath();
            // The audio is read from the URI itself, not from the resolved path, and the stream is
            // closed when the block ends.
            try (InputStream input = getContentResolver().openInputStream(uri)) {
                VideoTrimmer.currentTrack = new AudioTrackInfo(this, path);
                // workDir is set by BaseActivity.onCreate, which has already run through
                // super.onCreate.
                File music = new File(AppStorage.workDir, "temp.mp3");
                new StreamCopier(input, music.getAbsolutePath()).copyToFile();
                // musicFile and musicTitle change only after the copy returns; currentTrack has
                // already been replaced by then.
                VideoTrimmer.musicFile = music;
                VideoTrimmer.musicTitle = VideoTrimmer.currentTrack.title;
                setResult(RESULT_OK);
            } catch (IOException e) {
                // Only an IOException is caught here; the toast shows and the result stays
                // cancelled.
                Toast.makeText(this, "Music Not Found", Toast.LENGTH_SHORT).show();
            }
        }
        // The screen finishes on every result, so it never stays open after the picker returns.
        finish();
    }
}
