/*
 * Listener that PreferenceStore registers on its shared preferences; it keeps a reference to that
 * store, but its change callback does nothing.
 */
package com.drarivik.kbatterydoctor.util;

import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;

final class PreferenceChangeListener implements OnSharedPreferenceChangeListener {
    final PreferenceStore owner;

    PreferenceChangeListener(PreferenceStore store) {
        owner = store;
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
    }
}
