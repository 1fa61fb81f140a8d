package com.eltefen.codebhak.data.appdata;

import android.net.Uri;

import com.eltefen.codebhak.data.history.WordbookHistoryProvider;

/**
 * Tables of the app's own database and the URIs that serve them.
 */
public final class AppDataContract {
    private AppDataContract() {}

    public static final class WordbookHistory {
        public static final String TABLE_NAME = "wordbook_history";
        public static final Uri CONTENT_URI = WordbookHistoryProvider.Instance().CONTENT_URI;
    }

    public static final class WordbookFavorites {
        public static final String TABLE_NAME = "wordbook_favorites";
    }
}
