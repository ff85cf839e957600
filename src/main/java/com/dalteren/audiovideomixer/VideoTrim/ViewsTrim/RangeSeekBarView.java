/*
 * Draws two draggable thumbs over a track and reports touches to the registered ItemListener list.
 * Each thumb keeps its value as a percentage from 0 to 100 and a pixel offset that follows it. A
 * touch down picks the nearer thumb, and each move turns the finger's x into a percentage clamped
 * between the other thumb and the track end. Up or cancel releases the thumb. onSizeChanged
 * rebuilds the pixel offsets from the stored percentages, so values set before layout are placed
 * once the width is known.
 */
package com.dalteren.audiovideomixer.VideoTrim.ViewsTrim;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ItemListener;
import com.TrimThumbnail;

import java.util.ArrayList;
import java.util.List;

/**
 * The two range thumbs over the timeline. Thumb values are percentages of the video, 0 to 100.
 */
public class RangeSeekBarView extends View {
    public List<TrimThumbnail> thumbs;
    public List<ItemListener> listeners = new ArrayList<>();
    /**
     * The span between the two thumbs in pixels, set by VideoTrimFrame.
     */
    public float maxWidth;

    private boolean cutoutMode;
    private int activeThumb = -1;
    private final Paint shadePaint = new Paint();

    public RangeSeekBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbs = TrimThumbnail.createThumbs(context, getResources());
        // The end thumb starts at 100, the end of the video.
        thumbs.get(1).position = 100;
        // An ARGB colour of black with partial alpha, so the frames under the shade still show
        // through.
        shadePaint.setColor(0xB0000000);
    }

    public List<TrimThumbnail> getThumbs() {
        return thumbs;
    }

    public void setCutoutMode(boolean cutoutMode) {
        this.cutoutMode = cutoutMode;
        invalidate();
    }

    /**
     * Places a thumb at a value without telling the listeners.
     */
    public void setThumbValue(int index, float value) {
        TrimThumbnail thumb = thumbs.get(index);
        thumb.position = value;
        // The offset is value times travel over 100: with a view 1000 px wide and thumbs 40 px
        // wide, travel is 960, and a value of 25 gives an offset of 240 px.
        thumb.offsetX = value * travel() / 100f;
        invalidate();
    }

    public void notifyThumbValue(int index, float value) {
        for (ItemListener listener : listeners) {
            // Called on every drag step with the new value; setThumbValue stays silent, so a thumb
            // placed from code does not call back into the listeners.
            listener.onItemStart(index, value);
        }
    }

    /**
     * How far a thumb can move, in pixels.
     */
    private float travel() {
        // The thumb width is taken off so that a thumb at 100 still fits inside the view; thumb
        // 0's width stands for both thumbs. The result is clamped at 0 for a view that is narrower
        // than a thumb or not yet laid out.
        return Math.max(0, getWidth() - thumbs.get(0).width);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        for (TrimThumbnail thumb : thumbs) {
            // A new width changes the pixel travel, so each offset is worked out again from the
            // thumb's stored percentage.
            setThumbValue(thumb.index, thumb.position);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // The down event is always claimed, even far from both thumbs, so the moves that
                // follow are delivered to this view.
                activeThumb = closestThumb(x);
                TrimThumbnail thumb = thumbs.get(activeThumb);
                for (ItemListener listener : listeners) {
                    listener.onItemUpdate(activeThumb, thumb.position);
                }
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                // A move with no thumb picked is ignored, and zero travel would divide by zero in
                // the next line.
                if (activeThumb < 0 || travel() == 0) {
                    return false;
                }
                // The thumb's centre follows the finger: with thumbs 40 px wide and a travel of
                // 960, x = 500 gives (500 - 20) * 100 / 960 = 50.
                float value = (x - thumbs.get(0).width / 2f) * 100f / travel();
                // The start thumb stays left of the end thumb and the end thumb right of the start.
                float low = activeThumb == 0 ? 0 : thumbs.get(0).position;
                float high = activeThumb == 0 ? thumbs.get(1).position : 100;
                // Clamping keeps the start value from 0 up to the end thumb, and the end value
                // from the start thumb up to 100, so the two thumbs never cross.
                value = Math.max(low, Math.min(high, value));
                setThumbValue(activeThumb, value);
                notifyThumbValue(activeThumb, value);
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                if (activeThumb < 0) {
                    return false;
                }
                int index = activeThumb;
                // Cleared before the listeners run, so a move that comes without a new down is
                // ignored.
                activeThumb = -1;
                for (ItemListener listener : listeners) {
                    listener.onItemFinish(index, thumbs.get(index).position);
                }
                return true;
            }
        }
        return false;
    }

    private int closestThumb(float x) {
        float half = thumbs.get(0).width / 2f;
        float d0 = Math.abs(thumbs.get(0).offsetX + half - x);
        float d1 = Math.abs(thumbs.get(1).offsetX + half - x);
        // Compares the distance from the finger to each thumb's centre; on a tie the start thumb
        // wins.
        return d1 < d0 ? 1 : 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        TrimThumbnail start = thumbs.get(0);
        TrimThumbnail end = thumbs.get(1);
        // startX is the start thumb's right edge and endX the end thumb's left edge, so the cutout
        // shade covers neither thumb.
        float startX = start.offsetX + start.width;
        float endX = end.offsetX;
        // Shades the part that will not play: between the thumbs in cutout mode, outside them
        // otherwise.
        if (cutoutMode) {
            canvas.drawRect(startX, 0, endX, getHeight(), shadePaint);
        } else {
            canvas.drawRect(0, 0, start.offsetX, getHeight(), shadePaint);
            canvas.drawRect(end.offsetX + end.width, 0, getWidth(), getHeight(), shadePaint);
        }
        for (TrimThumbnail thumb : thumbs) {
            // The thumbs are drawn after the shade, so they stay on top of it.
            canvas.drawBitmap(thumb.bitmap, thumb.offsetX, 0, null);
        }
    }
}
