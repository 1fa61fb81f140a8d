/*
 * Holds the background colour of a TemplateView; the Builder sets it on one instance and build()
 * returns that same object, so later builder calls change a style already built.
 */
package com.eltefen.codebhak.nativetemplates;

import android.graphics.drawable.ColorDrawable;

/**
 * The look of a TemplateView.
 */
public class NativeTemplateStyle {
    /**
     * Stays null when the builder never sets it; TemplateView then keeps its own background.
     */
    private ColorDrawable mainBackgroundColor;

    public ColorDrawable getMainBackgroundColor() {
        return mainBackgroundColor;
    }

    public static class Builder {
        private final NativeTemplateStyle style = new NativeTemplateStyle();

        public Builder withMainBackgroundColor(ColorDrawable color) {
            style.mainBackgroundColor = color;
            return this;
        }

        public NativeTemplateStyle build() {
            return style;
        }
    }
}
