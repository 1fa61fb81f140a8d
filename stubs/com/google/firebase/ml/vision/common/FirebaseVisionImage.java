/*
 * Holds a Bitmap; fromMediaImage decodes JPEG bytes and turns them 90 degrees per step, and unlike
 * Firebase rejects YUV_420_888 images.
 */
package com.google.firebase.ml.vision.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.media.Image;

import java.nio.ByteBuffer;

/**
 * Replacement of firebase-ml-vision (not served): a picture to read text from.
 */
public final class FirebaseVisionImage {
    private final Bitmap bitmap;

    private FirebaseVisionImage(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public static FirebaseVisionImage fromBitmap(Bitmap bitmap) {
        return new FirebaseVisionImage(bitmap);
    }

    /** A JPEG camera image, turned upright by rotation (one of FirebaseVisionImageMetadata's). */
    public static FirebaseVisionImage fromMediaImage(Image image, int rotation) {
        if (image.getFormat() != ImageFormat.JPEG) {
            throw new IllegalArgumentException("only JPEG images are read");
        }
        ByteBuffer buffer = image.getPlanes()[0].getBuffer();
        byte[] jpeg = new byte[buffer.remaining()];
        buffer.get(jpeg);
        Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        if (rotation != FirebaseVisionImageMetadata.ROTATION_0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(90 * rotation);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        return new FirebaseVisionImage(bitmap);
    }
}
