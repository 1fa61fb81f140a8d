/*
 * A ScrollView that passes each scroll position change on to any number of registered listeners
 * after the base class has handled it. Listeners are kept in a list that add fills and remove
 * empties. Each constructor creates that list, so registration works however the view is built.
 */
package com.eltefen.codebhak.selector;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import java.util.ArrayList;

public class ObservableScrollView extends ScrollView {

    private ArrayList<OnScrollChangedListener> mOnScrollChangedListeners;

    public ObservableScrollView(Context context) {
        super(context);
        init();
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Sized for two listeners, and it grows if more are added.
        mOnScrollChangedListeners = new ArrayList<OnScrollChangedListener>(2);
    }

    public void addOnScrollChangedListener(OnScrollChangedListener onScrollChangedListener) {
        mOnScrollChangedListeners.add(onScrollChangedListener);
    }

    @Override
    protected void onScrollChanged(int left, int top, int oldLeft, int oldTop) {
        super.onScrollChanged(left, top, oldLeft, oldTop);

        // Listeners are called in the order added, and one added twice is called twice.
        for (OnScrollChangedListener onScrollChangedListener : mOnScrollChangedListeners) {
            onScrollChangedListener.onScrollChanged(this, left, top, oldLeft, oldTop);
        }
    }

    public void removeOnScrollChangedListener(OnScrollChangedListener onScrollChangedListener) {
        // Removes a single occurrence, and a listener that was never added is ignored.
        mOnScrollChangedListeners.remove(onScrollChangedListener);
    }
}
