/*
 * Inflates the settings screen from res/xml/preferences. PreferenceFragment writes each change to
 * the default SharedPreferences on its own, so no saving code is needed here.
 */
package com.draritro.autochangewallpaper;

import android.os.Bundle;
import android.preference.PreferenceFragment;

/**
 * Settings screen: dark theme, 24-hour times and delete confirmation, kept in the default
 * SharedPreferences (MyApplication.prefs). The screens read them when they are created.
 */
public class SettingsFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
