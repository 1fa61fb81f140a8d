package com.eltefen.codebhak.selector;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text view whose text can be selected from code: it reports selection changes and finds the
 * character under a touch point.
 */
public class SelectableTextView extends AppCompatTextView {
    private OnSelectionChangedListener onSelectionChangedListener;

    public SelectableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, BufferType.SPANNABLE);
    }

    public void setDefaultSelectionColor(int color) {
        setHighlightColor(color);
    }

    public void setOnSelectionChangedListener(OnSelectionChangedListener listener) {
        onSelectionChangedListener = listener;
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        if (onSelectionChangedListener != null && selStart != selEnd) {
            onSelectionChangedListener.onSelectionChanged(selStart, selEnd);
        }
    }

    public void hideCursor() {
        setCursorVisible(false);
    }

    /** The offset of the character at a touch point of this view, or -1 where there is none. */
    public int getPreciseOffset(int x, int y) {
        Layout layout = getLayout();
        if (layout == null) {
            return -1;
        }
        int line = layout.getLineForVertical(y - getTotalPaddingTop() + getScrollY());
        float left = x - getTotalPaddingLeft() + getScrollX();
        if (left < layout.getLineLeft(line) || left > layout.getLineRight(line)) {
            return -1;
        }
        return layout.getOffsetForHorizontal(line, left);
    }

    public void showSelectionControls(int start, int end) {
        if (getText() instanceof Spannable) {
            Selection.setSelection((Spannable) getText(), start, end);
        }
    }
}
