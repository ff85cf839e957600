package com;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import androidx.core.content.ContextCompat;

import com.dalteren.audiovideomixer.R;

import java.util.List;
import java.util.Vector;

/**
 * A class representing a trim control in the video editor.
 */

public final class TrimThumbnail {

    /**
     * The width of the {@link TrimThumbnail#bitmap} in pixels.
     */
    public int width;
    /**
     * The height of the {@link TrimThumbnail#bitmap} in pixels.
     */
    public int height;
    /**
     * The index of this thumb (0 or 1).
     */
    public int index;
    /**
     * The x offset of the TrimThumbnail.
     */
    public float offsetX;
    /**
     * The y offset of the TrimThumbnail.
     */
    public float offsetY;
    /**
     * The TrimThumbnail icon, as a bitmap.
     */
    public Bitmap bitmap;
    public float position;

    private TrimThumbnail() {
        this.offsetX = 0.0f;
        this.offsetY = 0.0f;
    }

    /**
     * Create two thumbnails tinted with the accent color.
     *
     * @param c the current context of the application
     * @param r the resources to load the thumb drawable and size from
     * @return the list of thumbnails
     */

    public static List<TrimThumbnail> createThumbs(Context c, Resources r) {

        // Builds the two trim handles, indexes 0 and 1, each with its own tinted bitmap.
        List<TrimThumbnail> thumbnails = new Vector<TrimThumbnail>();
        int size = r.getDimensionPixelOffset(R.dimen.trim_thumb_height);
        for (int i = 0; i < 2; i++) {
            TrimThumbnail thumb = new TrimThumbnail();
            thumb.index = i;
            Bitmap bm = BitmapFactory.decodeResource(r, R.drawable.ic_video_trimthumb);
            // Scales to trim_thumb_height and keeps the aspect ratio, e.g. a 40x80 drawable at
            // height 120 gives 60x120.
            float scale = (float) bm.getHeight() / size;
            int w = (int) ((float) bm.getWidth() / scale);
            bm = Bitmap.createScaledBitmap(bm, w, size, false);
            int color = ContextCompat.getColor(c, R.color.colorAccent);
            Paint p = new Paint();
            // SRC_IN keeps the drawable's alpha but replaces its colours with the accent colour.
            p.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
            // A fresh ARGB_8888 bitmap keeps transparency around the tinted shape.
            Bitmap tinted = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(tinted);
            canvas.drawBitmap(bm, 0.0f, 0.0f, p);
            thumb.bitmap = tinted;
            thumb.width = tinted.getWidth();
            thumb.height = tinted.getHeight();
            thumbnails.add(thumb);
        }

        return thumbnails;
    }
}
