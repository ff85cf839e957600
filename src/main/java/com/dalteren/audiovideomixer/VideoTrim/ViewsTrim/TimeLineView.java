/*
 * Fills a strip with video frames, each frame requested as a square with sides equal to the view's
 * height, and does the work off the main thread. setVideo clears the strip, then a background task
 * reads the duration with MediaMetadataRetriever and asks ThumbnailExtractor for one frame per
 * square slot. Each frame is posted to the main thread to be added to the list and redrawn. onDraw
 * lays the frames out from left to right, each at its own width.
 */
package com.dalteren.audiovideomixer.VideoTrim.ViewsTrim;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

import com.BackgroundExecutor;
import com.MainThreadPoster;
import com.ThumbnailExtractor;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The strip of video frames under the range thumbs, one square frame per view height.
 */
public class TimeLineView extends View {
    private final List<Bitmap> frames = new ArrayList<>();

    public TimeLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Extracts the frames in the background and draws each as it arrives. When the extractor
     * answers from its cache with no frames, the saved pictures of that folder are read instead.
     */
    public void setVideo(final Uri uri) {
        frames.clear();
        invalidate();
        final String path = uri.getPath();
        // Size and count are read before the task starts. The Math.max calls guard against a zero
        // height; for example, a width of 1080 and a height of 120 give 9 frames.
        final int size = getHeight();
        final long frameCount = Math.max(1, getWidth() / Math.max(1, size));
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", "") {
            @Override
            public void doWork() {
                long durationMs = 0;
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(path);
                    // A missing duration, an unreadable file or a value that cannot be parsed
                    // throws a RuntimeException, and the task ends without frames; parseLong on
                    // null throws NumberFormatException.
                    durationMs = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                } catch (RuntimeException e) {
                    return;
                } finally {
                    try {
                        // Runs in finally, so the retriever is released on both the normal and the
                        // early-return path; any error from release is ignored.
                        retriever.release();
                    } catch (Exception ignore) {
                    }
                }
                // A one-element array lets the lambdas change the count, which a captured local
                // variable cannot.
                final int[] received = {0};
                ThumbnailExtractor.getInstance(getContext()).extractThumbs(path, size, size, durationMs, frameCount,
                        bitmap -> {
                            received[0]++;
                            showFrame(bitmap);
                        },
                        folder -> {
                            // The folder's saved pictures are read only when no frame came through
                            // the first callback, so frames are not shown twice.
                            if (received[0] == 0) {
                                File[] pictures = new File((String) folder).listFiles((dir, name) -> name.startsWith("extract_picture"));
                                if (pictures != null) {
                                    // Sorted by path name, so the pictures are shown in file-name
                                    // order.
                                    Arrays.sort(pictures);
                                    for (File picture : pictures) {
                                        // decodeFile returns null for a file it cannot decode;
                                        // showFrame skips nulls.
                                        showFrame(BitmapFactory.decodeFile(picture.getAbsolutePath()));
                                    }
                                }
                            }
                        });
            }
        });
    }

    private void showFrame(final Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        // The list is changed inside a post to the main thread, which is where onDraw reads it.
        MainThreadPoster.post("", () -> {
            frames.add(bitmap);
            invalidate();
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int x = 0;
        for (Bitmap frame : frames) {
            canvas.drawBitmap(frame, x, 0, null);
            // Each frame starts where the one before it ended; frames beyond the view's width are
            // drawn past the edge and are not seen.
            x += frame.getWidth();
        }
    }
}
