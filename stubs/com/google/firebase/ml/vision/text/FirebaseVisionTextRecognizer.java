package com.google.firebase.ml.vision.text;

import android.graphics.Bitmap;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;

import net.sourceforge.tess4j.Tesseract;

import java.awt.image.BufferedImage;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Replacement of firebase-ml-vision's on-device text recognizer (not served): reads English and
 * Lao text with Tesseract (Debian's tesseract-ocr, through tess4j) on a worker thread; the task's
 * listeners run on the main thread.
 */
public class FirebaseVisionTextRecognizer {
    private static final String TESSDATA = "/usr/share/tesseract-ocr/5/tessdata";
    private static final Executor WORKER = Executors.newSingleThreadExecutor();

    public Task<FirebaseVisionText> processImage(FirebaseVisionImage image) {
        return Tasks.call(WORKER, () -> new FirebaseVisionText(read(image.getBitmap())));
    }

    private static String read(Bitmap bitmap) throws Exception {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        BufferedImage picture = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < pixels.length; i++) {
            // Transparent pixels are laid on white, the way the picture is seen.
            int alpha = pixels[i] >>> 24;
            int rgb = 0;
            for (int shift = 0; shift <= 16; shift += 8) {
                int channel = (pixels[i] >> shift) & 0xFF;
                rgb |= ((channel * alpha + 255 * (255 - alpha)) / 255) << shift;
            }
            picture.setRGB(i % width, i / width, rgb);
        }
        Tesseract tesseract = new Tesseract();
        tesseract.setDatapath(TESSDATA);
        tesseract.setLanguage("eng+lao");
        return tesseract.doOCR(picture).trim();
    }
}
