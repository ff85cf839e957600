package com;

import java.io.File;

/**
 * Where the app keeps its working files, such as the picked music as temp.mp3.
 */
public final class AppStorage {
    /**
     * The app's own files folder, set when a screen is created.
     */
    public static File workDir;

    private AppStorage() {
    }
}
