package com.zalmevik.dictionary.Laotian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.eltefen.codebhak.DataLoader.Settings;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void controllerFillsSettingsAtStart() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof Controller);
        Settings settings = Settings.sharedInstance();
        assertEquals("lo", settings.LANGUAGE_CODE);
        assertEquals(R.drawable.loading_animation, settings.LOADING_ANIMATION);
        assertEquals(R.style.AppTheme, settings.APP_THEME);
    }
}
