/*
 * Drives the main screen through trips made of simulated fixes and checks both Data and the text
 * shown. Expected distances come from Location.distanceBetween, not from the app. The tests cover
 * play, pause by the button and by signal loss, a stop kept over pause and resume, refresh, and
 * Data's averages on their own.
 */
package com.ellarel.speedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class TripTest extends AppTest {

    /** Metres between two of the test's fixes. */
    private static double metres(double fromLatitude, double toLatitude) {
        // Both points are put on longitude 0, so only the latitude gap counts: 0.001 degree comes
        // to about 111 m.
        float[] result = new float[1];
        Location.distanceBetween(fromLatitude, 0, toLatitude, 0, result);
        return result[0];
    }

    @Test
    public void playRecordsDistanceMaxAndAverageInKilometresAndMiles() {
        startGranted();
        fix(0, 0);
        play();
        assertTrue(MainActivity.getData().isRunning());
        fix(0, 0);          // the starting point
        fix(0.005, 12);     // 1 s later
        fix(0.01, 10);      // 1 s later
        // 0.01 degree of latitude is about 1.1 km, so the distance shows in km to three places.
        double distance = metres(0, 0.01);
        assertEquals(distance, MainActivity.getData().getDistance(), 0.01);
        assertEquals(String.format("%.3f km", distance / 1000), text(R.id.distance));
        // The top speed 12 gives 12 × 3.6 = 43.2, shown as 43 km/h.
        assertEquals("43 km/h", text(R.id.maxSpeed));
        // the average over 2 s of motion
        assertEquals(String.format("%.0f km/h", distance / 2000 * 3600), text(R.id.averageSpeed));

        // The preference is written straight into storage, not through Settings. The fix at speed
        // 0 that follows leaves the maximum at 43.2 km/h.
        prefs().edit().putBoolean("miles_per_hour", true).commit();
        fix(0.01, 0);
        assertEquals(String.format("%.3f mi", distance / 1000 * 0.62137119), text(R.id.distance));
        // 43.2 × 0.62137 ≈ 26.8, rounded to 27 mi/h.
        assertEquals("27 mi/h", text(R.id.maxSpeed));
    }

    @Test
    public void pauseStopsCountingAndResumeSkipsThePausedStretch() {
        startGranted();
        fix(0, 0);
        trip(0, 10);
        activity.findViewById(R.id.fab).performClick();
        assertFalse(MainActivity.getData().isRunning());
        assertEquals(activity.getString(R.string.pause_trip), ShadowToast.getTextOfLatestToast());
        stopped();
        String paused = text(R.id.time);
        wait(1);
        assertEquals(paused, text(R.id.time));
        wait(1);
        assertEquals("", text(R.id.time)); // the clock blinks while paused

        // The distance checked below counts only metres(0, 0.001) from before the pause and 0.006
        // to 0.007 after play, about 111 m each. The 0.005 fix and the step from it to 0.006 add
        // nothing.
        fix(0.005, 10);     // travelled while paused
        play();
        fix(0.006, 10);     // the starting point again
        fix(0.007, 10);
        assertEquals(metres(0, 0.001) + metres(0.006, 0.007), MainActivity.getData().getDistance(), 0.01);
        // the clock goes on from the 2 s before the pause
        assertTrue(MainActivity.getData().getTime() > 3000);
    }

    @Test
    public void aStoppedTripComesBackAfterPauseAndResume() {
        startGranted();
        fix(0, 0);
        trip(0, 10);
        activity.findViewById(R.id.fab).performClick();
        stopped();
        Data before = MainActivity.getData();

        // Pause and resume rebuild the trip's Data as a new object, and the asserts show distance,
        // time and maximum carried over unchanged.
        controller.pause().resume();
        Data after = MainActivity.getData();
        assertNotSame(before, after);
        assertEquals(before.getDistance(), after.getDistance(), 0);
        assertEquals(before.getTime(), after.getTime());
        assertEquals(before.getMaxSpeed(), after.getMaxSpeed(), 0);
        // the screen's listener is attached again: a play after the resume updates the screen
        play();
        fix(0.002, 10);
        fix(0.003, 10);
        // About 222 m in all, so the distance reads in metres rather than km.
        assertEquals(String.format("%.3f m", metres(0, 0.001) + metres(0.002, 0.003)), text(R.id.distance));
    }

    @Test
    public void signalLossPausesTheTripAndSatellitesResumeIt() {
        startGranted();
        fix(0, 0);
        play();
        // Losing the satellites while running stops the trip and hides the button and the hud.
        satellites(false);
        assertFalse(MainActivity.getData().isRunning());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.fab).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.hud).getVisibility());
        assertEquals(activity.getString(R.string.waiting_for_fix), text(R.id.status));
        assertEquals(activity.getString(R.string.gpssignallost), ShadowToast.getTextOfLatestToast());
        stopped();

        satellites(true);
        assertTrue(MainActivity.getData().isRunning());
        // Regaining the satellites restarts the trip and starts GpsServices again. The button and
        // an empty status come back only with the following fix.
        assertEquals(GpsServices.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        fix(0, 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fab).getVisibility());
        assertEquals("", text(R.id.status));
    }

    @Test
    public void refreshStartsANewTrip() {
        startGranted();
        fix(0, 0);
        trip(0, 10);
        activity.onRefreshClick();
        assertEquals(0, MainActivity.getData().getDistance(), 0);
        assertFalse(MainActivity.getData().isRunning());
        assertEquals("----", text(R.id.distance));
        assertEquals("00:00:00", text(R.id.time));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.stop).getVisibility());
    }

    @Test
    public void theAveragesAreOverTheWholeAndTheMovingTimeAndZeroBeforeAnyTime() {
        Data data = new Data(null);
        data.addDistance(1000);
        // With no time yet, both averages are 0, not a division by zero.
        assertEquals(0, data.getAverageSpeed(), 0);
        assertEquals(0, data.getAverageSpeedMotion(), 0);
        data.setTime(100000);
        data.addTimeInMotion(50000);
        // 1000 m over 100000 ms is 10 m/s, or 36 km/h. Over the 50000 ms in motion it is 20 m/s,
        // or 72 km/h.
        assertEquals(36, data.getAverageSpeed(), 1e-9);
        assertEquals(72, data.getAverageSpeedMotion(), 1e-9);
        data.setCurSpeed(50);
        data.setCurSpeed(20);
        assertEquals(50, data.getMaxSpeed(), 0);
    }
}
