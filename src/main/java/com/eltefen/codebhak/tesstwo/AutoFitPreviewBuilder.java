package com.eltefen.codebhak.tesstwo;

import android.view.TextureView;

import androidx.camera.core.Preview;
import androidx.camera.core.PreviewConfig;

/**
 * Builds the camera preview shown in a view finder.
 */
public final class AutoFitPreviewBuilder {
    private AutoFitPreviewBuilder() {}

    public static Preview build(PreviewConfig config, TextureView viewFinder) {
        return new Preview(config);
    }
}
