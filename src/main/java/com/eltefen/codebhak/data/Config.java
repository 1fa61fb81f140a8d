/*
 * Holds shared string keys and flags for intents, logging and preferences, and switches the app's
 * resource locale at run time. setLanguage rewrites the locale in the context's current resource
 * configuration and reapplies it with the existing display metrics, so resources read afterwards
 * use the new language.
 */
package com.eltefen.codebhak.data;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import java.util.Locale;

/**
 * GCM Configuration of project
 * 
 */
public class Config {

	public static final String PERMISSION_TAG  = "permission";
	public static final String DISPLAY_MESSAGE_ACTION = "android.intent.action.notification";
	public static final String EXTRA_MESSAGE = "message";
	public static final String EXTRA_TITLE = "title";
	
	public static final String TAG = "GCM Android Example";
	
	public static final String PREF_APP_KEY = "preferences_app_key";
	public static final String PREF_APP_VERSION = "preferences_app_version";
	public static final String PREF_SESSION_KEY = "preferences_session_key";
	public static final String PREF_SESSION_COUNT = "preferences_session_count";
	public static final String PREF_SESSION_LEVEL = "preferences_session_level";
	
	public static final boolean LOGGER = true;
	
	/**
	 * Set app localization
	 * @param context
	 * @param lang
	 */
	public static void setLanguage(Context context, String lang) {
		Resources res = context.getResources();
		// Change locale settings in the app.
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        // The tag is lowercased first, so "EN" and "en" pick the same locale.
        conf.locale = new Locale(lang.toLowerCase());
        res.updateConfiguration(conf, dm);
	}
	
}
