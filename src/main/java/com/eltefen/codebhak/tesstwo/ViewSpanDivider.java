/*
 * Makes a stretch of TextView text clickable and hands the text it covers to a listener. The
 * caller attaches it to Spanned text and sets the listener with setOnSpanClickListener. On a
 * click, the span looks up its own bounds in the view's current text. Drawing always uses the
 * normal text color without an underline.
 */
package com.eltefen.codebhak.tesstwo;

import android.graphics.Paint;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

public class ViewSpanDivider extends ClickableSpan {

    private int mNormalTextColor;
    private int mPressedTextColor;
    private int mPressedBackgroundColor;
    private boolean mIsPressed;
    private static final String TAG = "mylogs";
    public OnSpanClickListener mOnSpanClickListener;

    public ViewSpanDivider( int normalTextColor, int pressedTextColor, int pressedBackgroundColor) {

        mNormalTextColor = normalTextColor;
        mPressedTextColor = pressedTextColor;
        mPressedBackgroundColor = pressedBackgroundColor;


    }

    @Override
    public void onClick(View widget) {
        if (widget instanceof TextView) {
            final TextView tv = (TextView) widget;
            if (tv.getText() instanceof Spanned) {
                final Spanned spannedText = (Spanned) tv.getText();
                // The span's range is found by looking up this instance in the text. For example,
                // a span over "cat" in "the cat" gives start 4 and end 7, so the word passed on is
                // "cat".
                final int start = spannedText.getSpanStart(this);
                final int end = spannedText.getSpanEnd(this);
                final String word = spannedText.subSequence(start, end).toString();
                if (mOnSpanClickListener != null) {
                    mOnSpanClickListener.onSpanClick(word);
                } else {
                    // Without a listener, a click only writes this log line.
                    Log.e(TAG, "OnSpanClickListener is null");
                }

            }
        }
    }

    public void setOnSpanClickListener(OnSpanClickListener onSpanClickListener) {
        mOnSpanClickListener = onSpanClickListener;
    }

    public void setPressed(boolean isSelected) {
        mIsPressed = isSelected;

    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // Draws in the normal color whatever mIsPressed holds, and turns off the underline that
        // ClickableSpan adds by default.
        ds.setStyle(Paint.Style.FILL);
        ds.setColor(mNormalTextColor);
        ds.setUnderlineText(false);
    }


    public interface OnSpanClickListener {
        void onSpanClick(String word);
    }

}
