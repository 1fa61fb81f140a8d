/*
 * Pairs each translation direction with a display name and the four ModeDataBase values it uses
 * (main, translation, index and grammar), and lets callers look a direction up by that name.
 */
package com.eltefen.codebhak.data.Mode;

public enum ModeLanguage {

    /**
     * The "English" direction uses TRANSLATE_B_TO_A as main and TRANSLATE_A_TO_B as translation;
     * the "Another" direction swaps these two and its grammar value, while both share
     * TRANSLATE_INDEX.
     */
    MODE_MAIN_TO_ANOTHER(
            "English",
            ModeDataBase.TRANSLATE_B_TO_A,
            ModeDataBase.TRANSLATE_A_TO_B,
            ModeDataBase.TRANSLATE_INDEX,
            ModeDataBase.TRANSLATE_GRAMMAR_B_TO_A),

    MODE_ANOTHER_TO_MAIN(
            "Another",
            ModeDataBase.TRANSLATE_A_TO_B,
            ModeDataBase.TRANSLATE_B_TO_A,
            ModeDataBase.TRANSLATE_INDEX,
            ModeDataBase.TRANSLATE_GRAMMAR_A_TO_B);


    private final String mName;
    private final ModeDataBase mMain;
    private final ModeDataBase mTranslation;
    private final ModeDataBase mIndex;
    private final ModeDataBase mGrammar;

    private ModeLanguage(String name, ModeDataBase first, ModeDataBase second, ModeDataBase index, ModeDataBase grammar) {
        mName = name;
        mMain = first;
        mTranslation = second;
        mIndex = index;
        mGrammar = grammar;

    }

    /**
     * Scans values() in declaration order and returns the first constant whose name matches
     * exactly and case-sensitively; a null or unmatched name such as "english" throws
     * IllegalArgumentException.
     */
    public static ModeLanguage getModeFromName(String modeName) {
        for (ModeLanguage mode : ModeLanguage.values()) {
            if (mode.mName.equals(modeName)) {
                return mode;
            }
        }
        throw new IllegalArgumentException("Invalid name");
    }

    public ModeDataBase getmGrammar() {
        return mGrammar;
    }

    public ModeDataBase getmIndex() {
        return mIndex;
    }

    public ModeDataBase getmMain() {
        return mMain;
    }

    public String getmName() {
        return mName;
    }

    public ModeDataBase getmTranslation() {
        return mTranslation;
    }
}
