package com;

import android.content.Context;

/**
 * Receives the picked path together with a context, or a notice that picking was cancelled.
 */
public interface PickerListener {
    void onPicked(Context context, String path);

    void onCancel();
}
