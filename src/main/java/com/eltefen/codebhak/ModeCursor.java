package com.eltefen.codebhak;

/**
 * Content Mode uses as query to dictionary table.
 */
public enum ModeCursor {
	MEANING_ID(0, "MEANING_ID"),
	MEANING_WORD(1, "MEANING_WORD"),
	TRANSLATED_WORD(2, "TRANSLATED_WORD"),
	GRAMMAR_PHRASE_ID(3, "GRAMMAR_PHRASE_ID"),
	PHRASE_ID(4, "PHRASE_ID"),
	/**
	 * These names repeat earlier ones, and getModeFromName returns the first match in declaration
	 * order, so "PHRASE_ID" always yields PHRASE_ID.
	 */
	TRANSCRIPTION_PHRASE_ID(5, "PHRASE_ID"),
	TRANSCRIPTION_MEANING_ID(6, "PHRASE_ID"),
	TRANSCRIPTION_MEANING_WORD(7, "PHRASE_ID"),
	GRAMMAR_MEANING_ID(8, "GRAMMAR_PHRASE_ID"),
	GRAMMAR_MEANING_WORD(9, "GRAMMAR_PHRASE_ID");

	private final int mPosition;
	private final String mName;

	ModeCursor(int position, String name) {
		this.mPosition = position;
		this.mName = name;
	}

	/**
	 * Return Mode Object from it name
	 *
	 * @param modeName
	 * @return Mode object
	 */
	public static ModeCursor getModeFromName(String modeName) {
		ModeCursor[] modes = ModeCursor.values();
		for (ModeCursor mode : modes) {
			if (mode.mName.equals(modeName)) {
				return mode;
			}
		}
		// An unknown or null name throws instead of returning null.
		throw new IllegalArgumentException("Invalid name");
	}

	/**
	 * Return Mode object from it position in enum
	 *
	 * @param position
	 * @return Mode object
	 */
	public static ModeCursor getModeFromPosition(int position) {
		// Positions match declaration order 0–9; any other value throws.
		ModeCursor[] modes = ModeCursor.values();
		for (ModeCursor mode : modes) {
			if (mode.mPosition == position) {
				return mode;
			}
		}
		throw new IllegalArgumentException("Invalid nav drawer position");
	}

	public String getName() {
		return mName;
	}

	public int getPosition() {
		return mPosition;
	}

	/**
	 * Constants that share a name print the same text.
	 */
	@Override public String toString() {
		return this.mName;
	}
}
