package androidx.camera.core;

import android.media.Image;

/** Stand-in for CameraX's old alpha API (not served): a captured picture. */
public interface ImageProxy extends AutoCloseable {
    Image getImage();

    @Override
    void close();
}
