/*
 * Checks that the menu opens the Settings activity and that the main screen follows what is
 * changed there. The main screen is paused while a Robolectric-built Settings, given the very
 * intent the menu started, turns miles_per_hour on and auto_average off. After the resume, speeds
 * and distance read in miles.
 */
package com.ellarel.speedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.CheckBoxPreference;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SettingsTest extends AppTest {

    @Test
    public void settingsOpenFromTheMenuAndTheScreenFollowsThem() {
        startGranted();
        fix(0, 0);
        trip(0, 10);
        menu(R.id.action_settings);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.class.getName(), opened.getComponent().getClassName());
        controller.pause();

        Settings settings = Robolectric.buildActivity(Settings.class, opened).setup().get();
        CheckBoxPreference miles = (CheckBoxPreference) settings.findPreference("miles_per_hour");
        CheckBoxPreference motion = (CheckBoxPreference) settings.findPreference("auto_average");
        assertFalse(miles.isChecked());
        assertTrue(motion.isChecked());
        miles.setChecked(true);
        motion.setChecked(false);

        controller.resume();
        fix(0.002, 10);
        // Speed 10 reads 36 km/h (10 × 3.6), and 36 × 0.62137 ≈ 22.4 shows as 22 mi/h.
        assertEquals("22 mi/h", text(R.id.currentSpeed));
        assertTrue(text(R.id.distance).endsWith(" mi"));
        Data data = MainActivity.getData();
        assertEquals(String.format("%.0f mi/h", data.getAverageSpeed() * 0.62137119), text(R.id.averageSpeed));
    }
}
