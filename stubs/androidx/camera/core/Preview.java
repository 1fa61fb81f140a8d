package androidx.camera.core;

/** Stand-in for CameraX's old alpha API (not served): the preview use case; it shows no frames. */
public class Preview extends UseCase {
    public Preview(PreviewConfig config) {
    }
}
