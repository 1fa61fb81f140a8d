package androidx.camera.core;

/**
 * Stand-in for CameraX's old alpha API (not served): the aspect ratios the app names.
 */
public enum AspectRatio {
    RATIO_4_3,
    RATIO_16_9
}
