/*
 * Callback types: one receives each extracted frame bitmap, the other a final result.
 */
package com;

import android.graphics.Bitmap;

public interface ThumbnailCallbacks {

    interface FrameCallback {
        void onFrame(Bitmap bitmap);
    }

    interface ResultCallback {
        void onResult(Object obj);
    }
}
