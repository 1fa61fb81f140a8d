package com.google.firebase.ml.vision.text;

/** Replacement of firebase-ml-vision (not served): the text read from a picture. */
public class FirebaseVisionText {
    private final String text;

    public FirebaseVisionText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
