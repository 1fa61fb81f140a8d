package androidx.camera.core;

/** Stand-in for CameraX's old alpha API (not served): the settings of a capture. */
public final class ImageCaptureConfig {
    private ImageCaptureConfig() {}

    /**
     * Each setter ignores its value, unlike CameraX, where it is kept.
     */
    public static final class Builder {
        public Builder setLensFacing(CameraX.LensFacing lensFacing) {
            return this;
        }

        public Builder setCaptureMode(ImageCapture.CaptureMode captureMode) {
            return this;
        }

        public Builder setTargetAspectRatio(AspectRatio aspectRatio) {
            return this;
        }

        public Builder setTargetRotation(int rotation) {
            return this;
        }

        public ImageCaptureConfig build() {
            return new ImageCaptureConfig();
        }
    }
}
