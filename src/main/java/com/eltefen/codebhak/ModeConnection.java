/*
 * Fixed set of connection and storage states, each carrying a user-facing message read through
 * getMessage; toString returns the constant's name, not its message.
 */
package com.eltefen.codebhak;

/**
 * Modes contains message about connected to internet
 */
public enum ModeConnection {
	CONNECTION_SUCCESS("Downloading file. Please wait..."),
	CONNECTION_ERROR("Network connection failed!"),
	CONNECTION_MOBILE("Yor are using not wifi connection!"),
	CHOOSE_STORAGE("Please select a storage."),
	INITIALIZE_MODE("Initializing...");

	private String mMessage;

	ModeConnection(String message) {
		mMessage = message;
	}

	public String getMessage() {
		return mMessage;
	}

	@Override public String toString() {
		return super.toString();
	}
}
