package com.eltefen.codebhak.data.Mode;

/**
 * The list a word was opened from.
 */
public enum Mode {
    WORDBOOK_BROWSE,
    WORDBOOK_FAVORITES,
    WORDBOOK_HISTORY
}
