package com.eltefen.codebhak.selector;

/**
 * Text sizes, in scaled pixels, of the entries of pref_textSize_entries.
 */
public final class TextSize {
    private TextSize() {}

    public static float getScaledPixelSize(String textSize) {
        switch (textSize) {
            case "Small":
                return 14;
            case "Large":
                return 24;
            default:
                return 18;
        }
    }
}
