/*
 * Turns a video into a fixed number of thumbnail frames, hands each frame to a frame callback and
 * saves them as numbered JPEGs in a fresh cache folder. It then records that folder against the
 * video path in ThumbnailStorage. A later call for the same path skips extraction and returns the
 * recorded folder through the result callback. The singleton's context is replaced on every
 * getInstance call, so extractThumbs uses the context of the most recent caller.
 */
package com;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.util.Log;

import java.io.File;
import java.util.HashMap;

/**
 * Extracts evenly spaced frames of a video as thumbnails, saves them into a cache folder and
 * remembers that folder per source path.
 */

public final class ThumbnailExtractor {

    private Context context;
    private String resizeMode = "auto";

    private static ThumbnailExtractor instance = new ThumbnailExtractor();

    public static ThumbnailExtractor getInstance(Context context) {
        instance.context = context;
        return instance;
    }

    public final class ThumbnailTask {
        final ThumbnailExtractor extractor;

        public String sourcePath;
        public boolean useCache = true;
        public int quality;
        public String outputDir;
        ThumbnailCallbacks.ResultCallback callback;

        public ThumbnailTask(ThumbnailExtractor extractor) {
            this.extractor = extractor;
        }
    }

    /**
     * Constants assigned to {@link ThumbnailTask#quality}.
     */
    public static final class ThumbnailSize {
        public static final int
                Option1 = 1,
                Option2 = 2,
                Option3 = 3,
                Option4 = 4,
                Option5 = 5,
                Option6 = 6,
                Option7 = 7,
                Option8 = 8,
                Option9 = 9,
                Option10 = 10,
                Option11 = 11,
                Option12 = 12,
                Option13 = 13,
                Option14 = 14,
                Option15 = 15,
                Option16 = 16,
                Option17 = 17,
                Option18 = 18,
                Option19 = 19,
                Option20 = 20,
                Option21 = 21,
                Option22 = 22;
        private static final int[] values;

        protected ThumbnailSize() {
        }

        static {
            values = (new int[]{
                    Option1, Option2, Option3, Option4, Option5, Option6,
                    Option7, Option8, Option9, Option10, Option11, Option12,
                    Option13, Option14, Option15, Option16, Option17, Option18,
                    Option19, Option20, Option21, Option22
            });
        }
    }

    private ThumbnailExtractor() {
    }

    @SuppressLint("ResourceType")
    public final void extractThumbs(String path, int width, int height, long durationMs, long frameCount, ThumbnailCallbacks.FrameCallback frameCallback, ThumbnailCallbacks.ResultCallback resultCallback) {
        // check if we've already extracted thumbnails, loaded their paths in map
        HashMap<String, String> thumbMap = ThumbnailStorage.getMap(context);
        // A non-null entry means frames were extracted before; frameCallback is then never called.
        String existingPath = thumbMap.get(path);

        if (existingPath == null) {
            File tempPicStorage = new File(context.getCacheDir(), "VideoEditor");
            // Picks the first free name: "VideoEditor", then "VideoEditor1", "VideoEditor2" and so
            // on, because i is incremented before the next name is built.
            for (int i = 0; tempPicStorage.exists(); i++, tempPicStorage = new File(context.getCacheDir(), "VideoEditor" + i))
                ;

            tempPicStorage.mkdir();

            String imageNameBase = "extract_picture";
            // The %03d is filled with the frame index, so frame 7 is written as
            // extract_picture007.jpg.
            String imageName = imageNameBase + "%03d" + ".jpg";

            final File storage = tempPicStorage;
            final File destFile = new File(storage, imageName);

            final ThumbnailTask task = new ThumbnailTask(this);
            task.callback = resultCallback;
            task.sourcePath = path;
            task.useCache = false;
            task.quality = ThumbnailSize.Option3;

            Log.d("VideoEditor", "extractThumbs: src: " + path);
            Log.d("VideoEditor", "extractThumbs: dest: " + destFile.getAbsolutePath());
            task.outputDir = storage.getAbsolutePath();

            // Whole seconds are divided before the gap is computed: durationMs 10500 and
            // frameCount 5 give 10 / 5 = 2.0 seconds between frames.
            float frameGap = (float) (durationMs / 1000L) / (float) (frameCount);

            // if thumb is not in cache, we generate it
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path);
                // Sampling starts at one second, so the example above reads frames at 1, 3, 5, 7
                // and 9 seconds.
                float floatTime = 1.0f;
                for (int x = 0; x < frameCount; x++) {
                    // getFrameAtTime takes microseconds, so 1.0 s becomes 1000000.
                    long microSec = (long) (floatTime * 1000000);
                    Bitmap bitmap = retriever.getFrameAtTime(microSec);
                    // OPTIONS_RECYCLE_INPUT recycles the full-size frame; only the scaled
                    // thumbnail is passed on and saved.
                    Bitmap thumbnail = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                    frameCallback.onFrame(thumbnail);
                    floatTime = floatTime + frameGap;
                    File thumbFile = new File(task.outputDir, String.format(imageName, x));
                    ThumbnailStorage.saveBitmap(thumbnail, thumbFile);
                }
            } catch (Exception e) {
                // A failed extraction is neither reported nor stored, so the next call tries again.
                Log.i("MyDebugCode", "MediaMetadataRetriever got exception:" + e);
                return;
            } finally {
                try {
                    retriever.release();
                } catch (Exception ignore) {
                }
            }

            // The result callback receives the folder path, and it runs before the map is written.
            if (task.callback != null) {
                task.callback.onResult(task.outputDir);
            }

            // The map is loaded again and written back whole with the new path-to-folder entry.
            HashMap<String, String> map = ThumbnailStorage.getMap(context);
            map.put(task.sourcePath, task.outputDir);

            ThumbnailStorage.putMap(context, map);

            return;
        } else {
            // On a cache hit, resultCallback is called with no null check, so it must not be null.
            resultCallback.onResult(existingPath);
        }
    }
}
