package com;

import android.content.Context;

/**
 * Receives the video to trim together with a context, once the range is set, or a notice that
 * trimming was cancelled.
 */
public interface TrimVideoListener {
    void onTrim(Context context, String path);

    void onCancel();
}
