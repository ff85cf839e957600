package com;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.widget.ImageView;

/**
 * Shows a frame of the video at a path in an ImageView, or the placeholder when no frame can be
 * read.
 */
public final class ImageLoader {
    private String path;
    private ImageOptions options = new ImageOptions();

    private ImageLoader() {
    }

    public static ImageLoader with(Context context) {
        return new ImageLoader();
    }

    public ImageLoader load(String path) {
        this.path = path;
        return this;
    }

    public ImageLoader apply(ImageOptions options) {
        this.options = options;
        return this;
    }

    public void into(ImageView view) {
        Bitmap frame = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            frame = retriever.getFrameAtTime();
        } catch (RuntimeException e) {
            // An unreadable or missing file leaves the placeholder.
        } finally {
            try {
                retriever.release();
            } catch (Exception ignore) {
            }
        }
        if (options.centerCrop) {
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        if (frame != null) {
            view.setImageBitmap(frame);
        } else {
            view.setImageResource(options.placeholderId);
        }
    }
}
