/*
 * Shows the preference screen defined in the preferences XML; the values the user sets are written
 * to the default SharedPreferences.
 */
package com.ellarel.speedometer;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/** miles_per_hour and auto_average, read by MainActivity from the default preferences. */
public class Settings extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
