/*
 * Shows a finished mix so it can be played and shared. onCreate reads the video's path from the
 * "outputvideo" extra, fills in a thumbnail, title, duration and size, and wires up the click
 * handlers. The title comes from the static VideoAudioActivity.outputFileName, which the mixing
 * task sets just before it opens this screen. Each share handler builds the same SEND intent with
 * a file URI for the video. Three of them pin the intent to one app package and show a toast if
 * starting it fails; the last one opens the system chooser.
 */
package com.dalteren.audiovideomixer.ui;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.BaseActivity;
import com.bumptech.glide.Glide;
import com.dalteren.audiovideomixer.R;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

public class ShareVideoActivity
        extends BaseActivity {
    private ImageView instagramButton;
    /**
     * Used once in onCreate to read the duration and then released there; it is created together
     * with the activity instance.
     */
    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    /**
     * Size of the output file in whole kibibytes, truncated by integer division.
     */
    int sizeKb;
    private ImageView facebookButton;
    /**
     * Path of the mixed video from the "outputvideo" extra; every handler below reads it, and it
     * must be non-null because onCreate passes it to File and Uri.parse.
     */
    String outputPath;
    TextView durationView;
    ImageView thumbView;
    TextView sizeView;
    TextView titleView;
    private ImageView whatsappButton;
    private ImageView shareMoreButton;

    public void onBackPressed() {
        super.onBackPressed();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sharevideo);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setElevation(0.0F);
        outputPath = getIntent().getStringExtra("outputvideo");
        whatsappButton = findViewById(R.id.iv_whatsandroid);
        facebookButton = findViewById(R.id.iv_facebook);
        instagramButton = findViewById(R.id.iv_Insta);
        this.shareMoreButton = findViewById(R.id.iv_Share_More);
        durationView = findViewById(R.id.dShareVideoDuration);
        thumbView = findViewById(R.id.iv_thumb);
        titleView = findViewById(R.id.dVideoTitle);
        sizeView = findViewById(R.id.dVideoSize);

        // Glide decodes a frame from the video path for the thumbnail, shows the launcher icon
        // until it loads, and center-crops it to the view.
        Glide.with(this).load(this.outputPath).apply(new RequestOptions().placeholder(R.drawable.ic_launcher).centerCrop()).into(this.thumbView);
        // The static name is written by the mixing task's onPreExecute; if this screen opens
        // without it, the title is left blank.
        if (VideoAudioActivity.outputFileName != null) {
            titleView.setText(VideoAudioActivity.outputFileName);
        } else {
            titleView.setText("");
        }
        try {
            // Any failure here, including a missing duration key that makes parseLong throw on
            // null, falls to the catch, which hides the duration view.
            this.retriever.setDataSource(this, Uri.parse(this.outputPath));
            long millis = Long.parseLong(this.retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            // Splits milliseconds into fields: for 3,725,000 ms this gives hours 1, minutes
            // 125,000 / 60,000 = 2 and seconds 5,000 / 1,000 = 5.
            int hours = (int) (millis / 3600000L);
            int minutes = (int) (millis % 3600000L) / 60000;
            int seconds = (int) (millis % 3600000L % 60000L / 1000L);
            // Hours appear only when non-zero, and minutes and seconds are zero-padded, so the
            // example shows "1:02:05" while 65,000 ms shows "01:05".
            durationView.setText((hours > 0 ? hours + ":" : "")
                    + (minutes < 10 ? "0" + minutes : String.valueOf(minutes)) + ":"
                    + (seconds < 10 ? "0" + seconds : String.valueOf(seconds)));
        } catch (Exception ex) {
            durationView.setVisibility(View.GONE);
        }
        try {
            // Released in its own try, so an error here cannot stop the size display that follows,
            // whether or not the duration was read.
            this.retriever.release();
        } catch (Exception ignore) {
        }
        // File.length returns 0 for a missing file, which shows as "0 KB".
        this.sizeKb = ((int) (new File(this.outputPath).length() / 1024L));
        // Above 1024 KB the size is shown in whole megabytes: 3,145,728 bytes is 3072 KB and shows
        // "3 MB", while exactly 1024 KB still shows "1024 KB".
        if (this.sizeKb > 1024) {
            sizeView.setText(this.sizeKb / 1024 + " MB");
        } else {
            sizeView.setText(this.sizeKb + " KB");
        }
        findViewById(R.id.dCardView).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                // Opens an external viewer only for the four listed suffixes; the match is
                // case-sensitive, and any other path makes the click do nothing.
                if ((ShareVideoActivity.this.outputPath.endsWith(".mp4")) || (ShareVideoActivity.this.outputPath.endsWith(".avi")) ||
                        (ShareVideoActivity.this.outputPath.endsWith(".mkv")) ||
                        (ShareVideoActivity.this.outputPath.endsWith(".vob"))) {
                    try {
                        // The same file URI is set twice, the second time with the generic video
                        // MIME type so a player can resolve it; the read-grant flag goes with it.
                        Intent intent = new Intent("android.intent.action.VIEW", Uri.fromFile(new File(ShareVideoActivity.this.outputPath)));
                        intent.setDataAndType(Uri.fromFile(new File(ShareVideoActivity.this.outputPath)), "video/*");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        ShareVideoActivity.this.startActivity(intent);
                        return;
                    } catch (Exception exx) {
                        exx.printStackTrace();
                        return;
                    }
                }
                return;
            }
        });
        whatsappButton.setOnClickListener(new ShareWhatsappListener());
        facebookButton.setOnClickListener(new ShareFacebookListener());
        instagramButton.setOnClickListener(new ShareInstagramListener());
        shareMoreButton.setOnClickListener(new ShareChooserListener());
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_share, menu);
        return true;
    }

    /**
     * Returns true for every item, including ones neither branch handles. The home-screen item
     * finishes this screen after opening the creations list, so back does not return here.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            onBackPressed();
        } else if (itemId == R.id.sharehome) {
            startActivity(new Intent(this, CreationVideoActivity.class));
            finish();
        }
        return true;
    }

    public void onPause() {
        super.onPause();
    }

    public void onResume() {
        super.onResume();
    }

    /**
     * Shares through the system chooser without pinning a package; if starting it fails, the error
     * is only logged.
     */
    final class ShareChooserListener
            implements View.OnClickListener {
        public final void onClick(View view) {
            Intent it = new Intent("android.intent.action.SEND");
            it.setType("video/*");
            // The text extra joins the app name with a store link built from this app's package
            // name; every share handler sends the same text.
            it.putExtra("android.intent.extra.TEXT", getResources().getString(R.string.app_name) +
                    " Created By : https://play.google.com/store/apps/details?id=" + getPackageName());
            try {

                Uri uri = Uri.fromFile(new File(ShareVideoActivity.this.outputPath));
                it.putExtra("android.intent.extra.STREAM", uri);

                startActivity(Intent.createChooser(it, "Share Image using"));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Pins the SEND intent to one app package; if no activity accepts it, startActivity throws and
     * the toast reports that app as not installed.
     */
    final class ShareInstagramListener
            implements View.OnClickListener {
        public final void onClick(View view) {
            Intent it = new Intent("android.intent.action.SEND");
            it.setType("video/*");
            it.putExtra("android.intent.extra.TEXT", getResources().getString(R.string.app_name) +
                    " Created By : https://play.google.com/store/apps/details?id=" + getPackageName());
            try {

                Uri uri = Uri.fromFile(new File(ShareVideoActivity.this.outputPath));
                it.putExtra("android.intent.extra.STREAM", uri);
                it.setPackage("com.instagram.android");
                startActivity(it);
            } catch (Exception e) {
                Toast.makeText(ShareVideoActivity.this, "Instagram doesn't installed", Toast.LENGTH_LONG).show();
            }

        }
    }

    /**
     * Builds the same intent as the other pinned handlers; only the target package and the toast
     * text differ.
     */
    final class ShareFacebookListener
            implements View.OnClickListener {
        public final void onClick(View view) {
            Intent it = new Intent("android.intent.action.SEND");
            it.setType("video/*");
            it.putExtra("android.intent.extra.TEXT", getResources().getString(R.string.app_name) +
                    " Created By : https://play.google.com/store/apps/details?id=" + getPackageName());
            try {

                Uri uri = Uri.fromFile(new File(ShareVideoActivity.this.outputPath));
                it.putExtra("android.intent.extra.STREAM", uri);
                it.setPackage("com.facebook.katana");
                startActivity(it);
            } catch (Exception e) {
                Toast.makeText(ShareVideoActivity.this, "Facebook doesn't installed", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Follows the same pattern as the other pinned handlers: one fixed package, and a toast when
     * startActivity throws.
     */
    final class ShareWhatsappListener
            implements View.OnClickListener {

        @Override
        public final void onClick(View view) {
            Intent it = new Intent("android.intent.action.SEND");
            it.setType("video/*");
            it.putExtra("android.intent.extra.TEXT", getResources().getString(R.string.app_name) +
                    " Created By : https://play.google.com/store/apps/details?id=" + getPackageName());
            try {

                Uri uri = Uri.fromFile(new File(ShareVideoActivity.this.outputPath));
                it.putExtra("android.intent.extra.STREAM", uri);
                it.setPackage("com.whatsapp");
                startActivity(it);
            } catch (Exception e) {
                Toast.makeText(ShareVideoActivity.this, "Whatsapp doesn't installed", Toast.LENGTH_LONG).show();
            }
        }
    }
}
