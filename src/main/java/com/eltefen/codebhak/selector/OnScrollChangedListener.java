/*
 * Callback for scroll position changes of an ObservableScrollView, giving new and old offsets.
 */
package com.eltefen.codebhak.selector;

public interface OnScrollChangedListener {

    public void onScrollChanged(ObservableScrollView who, int l, int t, int oldl, int oldt);
}
