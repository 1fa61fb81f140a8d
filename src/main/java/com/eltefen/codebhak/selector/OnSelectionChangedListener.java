/*
 * Callback that receives a text selection's start and end offsets.
 */
package com.eltefen.codebhak.selector;

public interface OnSelectionChangedListener {
    public void onSelectionChanged(int selStart, int selEnd);
}
