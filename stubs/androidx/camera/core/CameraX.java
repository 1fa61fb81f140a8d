package androidx.camera.core;

import androidx.lifecycle.LifecycleOwner;

/**
 * Stand-in for CameraX's old alpha API (not served; the camera is a device). Binding does
 * nothing: the capture reads its picture from a file (see ImageCapture).
 */
public final class CameraX {
    public enum LensFacing { FRONT, BACK }

    private CameraX() {}

    public static void bindToLifecycle(LifecycleOwner owner, UseCase... useCases) {
    }
}
