package com.google.firebase.ml.vision.common;

/** Replacement of firebase-ml-vision (not served): how far a picture is turned. */
public final class FirebaseVisionImageMetadata {
    public static final int ROTATION_0 = 0;
    public static final int ROTATION_90 = 1;
    public static final int ROTATION_180 = 2;
    public static final int ROTATION_270 = 3;

    private FirebaseVisionImageMetadata() {}
}
