package com.obmemex.img.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v4.content.LocalBroadcastManager;

import com.obmemex.img.R;
import com.obmemex.img.utils.LocaleUtils;

/**
 * Settings page (in SettingActivity): the app language, and the entry that opens
 * CustomApiKeyActivity (an intent in res/xml/preferences_setting).
 */
public class SettingFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences_setting);
        findPreference("language").setOnPreferenceChangeListener(this);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Saved now, as loadLocale reads it; the "language" receivers recreate the open screens.
        ((ListPreference) preference).setValue((String) newValue);
        LocaleUtils.loadLocale(getActivity());
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("language"));
        return true;
    }
}
