/*
 * Opens a MediaMuxer on an already open file descriptor with the given output format.
 */
package androidx.heifwriter;

import android.media.MediaMuxer;

import java.io.FileDescriptor;
import java.io.IOException;

// Creates a MediaMuxer.
public abstract class b {

    public static   MediaMuxer a(FileDescriptor f, int outputFormat) throws IOException {

        return new MediaMuxer(f, outputFormat);
    }
}
