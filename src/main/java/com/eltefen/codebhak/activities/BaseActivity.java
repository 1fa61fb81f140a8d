/*
 * Applies the language stored in Settings when the activity is created, like BaseActionBarActivity
 * but without its ads, history, sharing or dialogs; a null language leaves the locale unchanged.
 */
package com.eltefen.codebhak.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.eltefen.codebhak.DataLoader.Settings;
import com.eltefen.codebhak.data.Config;

public class BaseActivity extends AppCompatActivity  {


    private void setLanguage() {
        String language = Settings.sharedInstance().APP_LANGUAGE;

        if (language != null) {
            Config.setLanguage(this, language);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLanguage();

    }
}
