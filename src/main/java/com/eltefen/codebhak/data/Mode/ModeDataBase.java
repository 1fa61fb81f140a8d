package com.eltefen.codebhak.data.Mode;

/**
 * The dictionary databases. The ordinal indexes DataBaseProperty.DATABASES_NAMES, so the order
 * follows that array.
 */
public enum ModeDataBase {
    TRANSLATE_A_TO_B,
    TRANSLATE_B_TO_A,
    TRANSLATE_INDEX,
    TRANSLATE_GRAMMAR_B_TO_A,
    TRANSLATE_GRAMMAR_A_TO_B
}
