/*
 * Home screen: it loads an interstitial ad, lists the files in a folder named after the app on
 * external storage, and opens a picker for a video. Tapping a listed file opens ShareVideoActivity
 * with that file's path. A picked video is turned into a file path and passed to
 * VideoAudioActivity. onResume rebuilds mixes and the adapter's names together, so list positions
 * match mixes indices.
 */
package com.dalteren.audiovideomixer.ui;

import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.BaseActivity;
import com.InterstitialListener;
import com.VideoTrimmer;
import com.dalteren.audiovideomixer.R;
import com.facebook.ads.InterstitialAd;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The launcher and home screen: lists the saved mixes and starts a new one from a picked video.
 */
public class CreationVideoActivity extends BaseActivity {
    private static final int REQUEST_PICK_VIDEO = 1;
    private final List<File> mixes = new ArrayList<>();
    private ListView mixList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_creation);
        // The ad is kept in a VideoTrimmer static, where code outside this screen can reach the
        // same instance.
        VideoTrimmer.interstitialAd = new InterstitialAd(this, getString(R.string.interstitial_placement_id));
        VideoTrimmer.interstitialAd.setAdListener(new InterstitialListener());
        VideoTrimmer.interstitialAd.loadAd();

        findViewById(R.id.btnSelectVideo).setOnClickListener(view -> {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType("video/*");
            startActivityForResult(pick, REQUEST_PICK_VIDEO);
        });
        mixList = findViewById(R.id.lvCreations);
        mixList.setOnItemClickListener((parent, view, position, id) -> startActivity(
                new Intent(this, ShareVideoActivity.class).putExtra("outputvideo", mixes.get(position).getAbsolutePath())));
    }

    /**
     * Lists the mixes again each time the screen shows, so a new mix appears on return.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // listFiles returns null when the folder is missing or unreadable. Only plain files are
        // kept, not subfolders.
        File[] files = new File(Environment.getExternalStorageDirectory(), getString(R.string.app_name)).listFiles(File::isFile);
        mixes.clear();
        if (files != null) {
            // Files sort by path name, so the list is in alphabetical order.
            Arrays.sort(files);
            mixes.addAll(Arrays.asList(files));
        }
        List<String> names = new ArrayList<>();
        for (File mix : mixes) {
            names.add(mix.getName());
        }
        mixList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or a result without data or without a URI, does nothing.
        if (requestCode == REQUEST_PICK_VIDEO && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri uri = data.getData();
            // Content URIs are resolved to a file path through VideoTrimmer.getDataPath; other
            // URIs, such as file URIs, use their own path.
            String path = ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())
                    ? VideoTrimmer.getDataPath(this, uri, null, null) : uri.getPath();
            startActivity(new Intent(this, VideoAudioActivity.class).putExtra("EXTRA_VIDEO_PATH", path));
        }
    }
}
