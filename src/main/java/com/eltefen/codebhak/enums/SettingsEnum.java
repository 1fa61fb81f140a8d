package com.eltefen.codebhak.enums;

import android.content.Context;

import com.eltefen.codebhak.R;

/**
 * The rows of the settings screen, in their order: section titles, switches stored under their
 * key in "PREFERENCES_KEY", and plain rows that open an action.
 */
public enum SettingsEnum {
    TEXT_SPEECH_SECTION(R.string.settings_search_section, 0, true),
    GOOGLE(R.string.google, 0, true),
    WIKIPEDIA(R.string.wikipedia, 0, true),
    IMAGE_SEARCH(R.string.settings_image_search, 0, true),
    AUTO_SPEAK(R.string.settings_auto_speak, 0, false),
    FONT_SIZE(R.string.font_size, R.string.settings_font_size_subtitle, true),
    CLEAN(R.string.settings_clean_section, 0, true),
    CLEAR_FAVORITES(R.string.settings_clear_favorites, R.string.settings_clear_favorites_subtitle, true),
    CLEAR_HISTORY(R.string.settings_clear_history, R.string.settings_clear_history_subtitle, true),
    TELL_A_FRIEND(R.string.settings_tell_a_friend_section, 0, true),
    RATE(R.string.rate, R.string.settings_rate_subtitle, true),
    FACEBOOK_SHARE(R.string.facebook_share, R.string.settings_facebook_share_subtitle, true),
    SUPPORT(R.string.settings_support, R.string.settings_support_subtitle, true),
    REMOVE_ADS(R.string.remove_ads, R.string.settings_remove_ads_subtitle, true);

    private final int title;
    private final int subTitle;
    private final boolean enabled;

    SettingsEnum(int title, int subTitle, boolean enabled) {
        this.title = title;
        this.subTitle = subTitle;
        this.enabled = enabled;
    }

    /** The preference key of a switch row. */
    public String getKey(Context context) {
        return "settings_" + name().toLowerCase();
    }

    /** A switch's value until the user changes it. */
    public boolean isEnabled() {
        return enabled;
    }

    public String getTitle(Context context) {
        return context.getString(title);
    }

    public String getSubTitle(Context context) {
        return subTitle == 0 ? "" : context.getString(subTitle);
    }
}
