package androidx.camera.core;

/** Stand-in for CameraX's old alpha API (not served): the settings of a preview. */
public final class PreviewConfig {
    private PreviewConfig() {}

    public static final class Builder {
        public Builder setLensFacing(CameraX.LensFacing lensFacing) {
            return this;
        }

        public Builder setTargetAspectRatio(AspectRatio aspectRatio) {
            return this;
        }

        public Builder setTargetRotation(int rotation) {
            return this;
        }

        public PreviewConfig build() {
            return new PreviewConfig();
        }
    }
}
