/*
 * A vertical row of two TextViews made in code, headline above body; setNativeAd fills them from
 * the ad and setStyles applies the background of a NativeTemplateStyle.
 */
package com.eltefen.codebhak.nativetemplates;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

/**
 * A list row that shows a native ad: its headline and its text.
 */
public class TemplateView extends LinearLayout {
    private final TextView headline;
    private final TextView body;

    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        headline = new TextView(context);
        body = new TextView(context);
        // Views are added in this order, which puts the headline above the body.
        addView(headline);
        addView(body);
    }

    public void setStyles(NativeTemplateStyle styles) {
        // A style without a colour leaves the current background unchanged.
        if (styles.getMainBackgroundColor() != null) {
            setBackground(styles.getMainBackgroundColor());
        }
    }

    public void setNativeAd(UnifiedNativeAd nativeAd) {
        // The texts are shown exactly as the ad gives them.
        headline.setText(nativeAd.getHeadline());
        body.setText(nativeAd.getBody());
    }
}
