/*
 * Copies an input stream to a file path in 1 KB chunks through a buffered output stream.
 */
package com;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StreamCopier {
    InputStream input;
    String destPath;

    public StreamCopier(InputStream input, String destPath) {
        this.input = input;
        this.destPath = destPath;
    }

    public final void copyToFile() throws IOException {
        try (OutputStream output = new BufferedOutputStream(
                new FileOutputStream(
                        new File(destPath)
                )
        )) {

            byte[] buffer = new byte[1024];
            int read;

            // read returns -1 at end of stream; try-with-resources closes the file, but the input
            // stream is left open for the caller.
            while ((read = input.read(buffer)) >= 0) {
                output.write(buffer, 0, read);
            }

            output.flush();
        }
    }
}
