package com;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * Posts runnables to the main thread, optionally under a key so that they can be cancelled.
 */
public final class MainThreadPoster {
    /**
     * After running a keyed callback, drops the key's entry once no message posted under it is
     * left.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public final void dispatchMessage(Message msg) {
            Runnable task = msg.getCallback();

            if (task != null && msg.obj != null) {
                task.run();

                RefCountedKey msgObj = (RefCountedKey) msg.obj;

                synchronized (entries) {
                    // refCount counts messages posted under this entry that have not yet run.
                    if (--msgObj.refCount == 0) {
                        String key = msgObj.key;
                        RefCountedKey mappedObj = entries.remove(key);
                        // After a cancel, a later post may have made a new entry for the key. This
                        // keeps that newer entry mapped.
                        if (mappedObj != msgObj) {
                            entries.put(key, mappedObj);
                        }
                    }
                }
            } else {
                super.dispatchMessage(msg);
            }
        }
    };

    static final class RefCountedKey {
        final String key;
        int refCount = 0;

        private RefCountedKey(final String key) {
            super();
            this.key = key;
        }
    }

    private static final Map<String, RefCountedKey> entries = new HashMap<String, RefCountedKey>();

    /**
     * Returns the entry for the key, creating it if needed, and increments its reference count.
     *
     * @param key the key of the entry
     * @return the entry used as the token of posted messages
     */
    private static RefCountedKey acquireEntry(final String key) {
        synchronized (entries) {
            RefCountedKey entry = entries.get(key);
            if (entry == null) {
                entry = new RefCountedKey(key);
                entries.put(key, entry);
            }
            ++entry.refCount;
            return entry;
        }
    }

    /**
     * Cancels the runnables previously posted with the given key.
     *
     * @param key the key the runnables were posted with
     */
    public static void cancelPending(final String key) {
        RefCountedKey entry;
        synchronized (entries) {
            // The entry is removed first, so posts made after this call get a new entry and are
            // not cancelled.
            entry = entries.remove(key);
        }

        if (entry != null) {
            // Keyed messages carry their entry as obj, so only runnables posted under this key are
            // removed.
            mainHandler.removeCallbacksAndMessages(entry);
        }
    }

    /**
     * Posts a runnable to the main thread.
     *
     * @param key      the key to post the runnable with, or an empty string for none
     * @param callback the callback to post.
     */
    public static void post(final String key, final Runnable callback) {
        // With an empty key the runnable is posted without a token and cannot be cancelled.
        if ("".equals(key)) {
            mainHandler.postDelayed(callback, 0);
            return;
        }

        RefCountedKey entry = acquireEntry(key);
        Message msg = Message.obtain(mainHandler, callback);
        msg.obj = entry;
        mainHandler.sendMessageAtTime(msg, SystemClock.uptimeMillis());

    }
}
