/*
 * Hosts the trim-and-mix screen. onCreate reads the source path and a cutout flag from the intent,
 * clears the shared music choice, and configures the VideoTrimFrame with this activity as its trim
 * and prepare listener. When the frame reports a trimmed source through onTrim, a MixVideoTask
 * starts. Its onPreExecute shows a progress dialog and picks the output file, and its background
 * step calls VideoTrimmer.runFfmpegTrim with the shared trim start, length and music file. Its
 * onPostExecute scans the result and opens ShareVideoActivity, which reads the static
 * outputFileName for its title.
 */
package com.dalteren.audiovideomixer.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.VideoTrimmer;
import com.TrimVideoListener;
import com.PrepareVideoListener;
import com.BaseActivity;
import com.dalteren.audiovideomixer.R;
import com.dalteren.audiovideomixer.VideoTrim.VideoTrimFrame;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class VideoAudioActivity
        extends BaseActivity
        implements TrimVideoListener, PrepareVideoListener {
    /**
     * Static so ShareVideoActivity can show it as the title; written in MixVideoTask.onPreExecute,
     * so it holds the name from the latest mix.
     */
    public static String outputFileName;
    String videoPath;
    ProgressDialog progressDialog;
    /**
     * Set in onPreExecute and read by doInBackground and onPostExecute; AsyncTask runs
     * onPreExecute first, so the background step always sees it set.
     */
    File outputFile;
    private VideoTrimFrame trimFrame;

    /**
     * Called by the trim frame on cancel; it clears the frame's temporary files before leaving.
     */
    @Override
    public void onCancel() {
        VideoTrimFrame.clearTempFiles();
        finish();
    }


    /**
     * A null source path only shows a toast. Otherwise the task is created and executed through
     * runOnUiThread, because AsyncTask must be started on the main thread, where its onPreExecute
     * then runs.
     */
    @Override
    public void onTrim(final Context context, final String sourcePath) {
        if (sourcePath != null) {
            runOnUiThread(new Runnable() {
                public void run() {
                    new MixVideoTask(context, sourcePath).execute(new String[0]);
                }
            });
        } else {
            Toast.makeText(VideoAudioActivity.this, "Video Not Found", Toast.LENGTH_SHORT).show();

        }
    }

    public void finish() {
        super.finish();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request code 103 updates the music layout from
        // VideoTrimmer.musicFile.
        if ((resultCode == Activity.RESULT_OK) && (requestCode == 103)) {
            this.trimFrame.setMusicLayout(VideoTrimmer.musicFile);
        }
    }


    public void onBackPressed() {
        super.onBackPressed();
        // Music is paused after super.onBackPressed, and any exception from the frame is ignored.
        try {
            trimFrame.pauseMusic();
        } catch (Exception e) {
        }
    }

    @SuppressLint({"WrongConstant"})
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videoaudio);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setElevation(0.0F);
        // Shows the shared interstitial 1.5 seconds after creation, and only if it exists and has
        // finished loading.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if ((VideoTrimmer.interstitialAd != null) && (VideoTrimmer.interstitialAd.isAdLoaded())) {
                    VideoTrimmer.interstitialAd.show();
                }
            }
        }, 1500L);
        // With no intent these defaults keep an empty path and cutout off; an intent without the
        // path extra yields a null path.
        boolean cutout = false;
        String path = "";
        Intent intent = getIntent();
        if (intent != null) {
            path = intent.getStringExtra("EXTRA_VIDEO_PATH");
            cutout = intent.getBooleanExtra("EXTRA_TRIMMER_CUTOUT", false);
        }
        videoPath = path;
        // Resets the shared music choice, which onActivityResult and MixVideoTask later read.
        VideoTrimmer.musicFile = null;
        trimFrame = findViewById(R.id.dViewVideoTime);
        // The frame is configured only if the layout provides it; limits and listeners are set
        // before setVideoPath hands it the video.
        if (trimFrame != null) {
            trimFrame.setCutoutMode(cutout);
            trimFrame.setMaxDuration(3600);
            trimFrame.setMinDuration(1000);
            trimFrame.setOnTrimVideoListener(this);
            trimFrame.setOnPrepareVideoListener(this);
            trimFrame.setVideoPath(videoPath);
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_done, menu);
        return true;
    }

    public void onDestroy() {
        super.onDestroy();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Home stops playback and pauses music but returns true without finishing, so the screen
        // stays open; done asks the frame to start trimming.
        if (itemId == android.R.id.home) {
            trimFrame.stopPlayback();
            try {
                trimFrame.pauseMusic();
            } catch (Exception localException) {
            }
        } else if (itemId == R.id.done) {
            trimFrame.startTrim();
        }
        return true;
    }

    public void onPause() {
        super.onPause();
        trimFrame.releasePlayer();
        // released records that the player was released here. onResume reloads the video only in
        // that case and then clears the flag.
        trimFrame.released = true;
    }

    public void onResume() {
        super.onResume();
        if (trimFrame.released) {
            trimFrame.loadVideo(true);
        }
        trimFrame.released = false;
    }

    /**
     * Runs the mix off the main thread behind a non-cancelable progress dialog, which stays up
     * until onPostExecute dismisses it.
     */
    final class MixVideoTask
            extends AsyncTask {

        String sourcePath;
        Context context;

        public MixVideoTask(Context context, String sourcePath) {
            this.context = context;
            this.sourcePath = sourcePath;
        }


        /**
         * Blocks until runFfmpegTrim returns, using the shared trim start and length;
         * VideoTrimmer.musicFile must be non-null here, or getAbsolutePath throws.
         */
        protected final Object doInBackground(Object[] params) {
            System.out.println("DD->" + videoPath);

            VideoTrimmer.runFfmpegTrim(this.context, VideoTrimmer.trimStartSeconds, VideoTrimmer.trimLengthSeconds, this.sourcePath,
                    VideoTrimmer.musicFile.getAbsolutePath(), outputFile.getAbsolutePath(), new VideoTrimmer.ProgressListener() {
                @Override
                public final void onProgress(String progress) {
                    System.out.println("DD->>" + progress);
                    // Each progress string that is reported is appended to the dialog message.
                    progressDialog.setMessage("Mix Audio Video " + progress);
                }
            });
            return null;
        }

        protected final void onPostExecute(Object result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            // Registers the new file with the media scanner as video/mp4, passes its path to the
            // share screen and finishes the mixing activity, so context must be an Activity.
            MediaScannerConnection.scanFile(context, new String[]{outputFile.getPath()}, new String[]{"video/mp4"}, null);
            Intent it = new Intent(this.context, ShareVideoActivity.class);
            it.putExtra("outputvideo", outputFile.getAbsolutePath());
            this.context.startActivity(it);
            ((Activity) this.context).finish();
        }

        protected final void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(this.context);
            progressDialog.setMessage("Processing Video..");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.getWindow().setGravity(Gravity.CENTER);
            progressDialog.show();
            // Output goes to a folder named after the app at the external storage root, created
            // along with any missing parents.
            File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + this.context.getResources().getString(R.string.app_name) + "/");
            String savePath = folder.getAbsolutePath();
            if (!folder.exists()) {
                new File(savePath).mkdirs();
            }

            // Strips known video extensions from the source name and falls back to "Vid" if that
            // throws; for "clip.mp4" the result is "Mix_clip_", then an hour-minute and day-month
            // stamp, then ".mp4".
            String baseName = "Vid";
            try {
                String fileName = new File(sourcePath).getName();
                baseName = fileName.replace(".mp4", "").replace(".mkv", "").replace(".3gp", "").replace(".avi", "").replace(".vob", "").replace(".mov", "");
            } catch (Exception localException1) {
            }
            outputFileName = "Mix_" + baseName + "_" + new SimpleDateFormat("HH-mm_dd-MMM", Locale.ENGLISH).format(new Date()) + ".mp4";
            outputFile = new File(savePath, outputFileName);
        }
    }
}
