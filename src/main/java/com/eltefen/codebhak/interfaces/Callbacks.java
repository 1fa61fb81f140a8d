package com.eltefen.codebhak.interfaces;

/**
 * Receives the selected word with its position, dictionary ID and title.
 */
public interface Callbacks {
    /**
     * Callback for when an item has been selected.
     */
    void onItemSelected(String word, Integer position, String dictionaryID, String Title);
}
