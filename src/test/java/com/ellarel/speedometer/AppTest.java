/*
 * Base for the app tests, where each helper plays one part of the device around MainActivity.
 * start builds and resumes the activity, and fix and satellites feed the shadow LocationManager.
 * Robolectric only records service starts and stops, so play and stopped run the GpsServices
 * lifecycle by hand. dialog, click and menu drive the UI. Helpers idle the main looper after each
 * step so posted work has finished before a test reads the screen.
 */
package com.ellarel.speedometer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

/** Drives the app as its host does: the launcher start, GPS fixes and statuses, clicks. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    final Application app = RuntimeEnvironment.getApplication();
    final LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    /**
     * Set by start; tests use it to pause, resume, rotate or destroy the activity.
     */
    ActivityController<MainActivity> controller;
    MainActivity activity;
    /**
     * Set by play, and destroyed again by stopped.
     */
    ServiceController<GpsServices> service;
    /**
     * Counter behind each fix's timestamp, giving 1000, 2000, 3000 ms and so on within one test.
     */
    private long fixes;

    @Before
    public void media() {
        // Runs before every test, so each MediaPlayer data source reports a 300 ms clip with no
        // preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
    }

    MainActivity start() {
        // No intent is given, unlike AppStart; setup runs the activity through resume.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    /** A later start: the app's own dialog accepted and the permission granted. */
    MainActivity startGranted() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // commit, not apply, so the flag is written before start creates the activity that reads
        // it.
        prefs().edit().putBoolean("ispermdialogaccept", true).commit();
        return start();
    }

    SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void wait(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** A GPS fix with an accuracy, one second after the one before. */
    void fix(double latitude, float speed) {
        // Advances the looper clock one second first, so time-based code in the app sees fixes one
        // second apart.
        wait(1);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(0);
        location.setSpeed(speed);
        location.setAccuracy(5);
        // Pre-increment makes the first fix 1000 ms. GpsServices takes moving time from these
        // stamps, so two moving fixes add 1000 ms.
        location.setTime(++fixes * 1000);
        // Taken from the shadow clock that wait just advanced, so the fix is as fresh as the
        // current time.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // Delivered to every listener registered with the manager, both the activity's and a
        // running GpsServices.
        shadowOf(lm).simulateLocation(location);
        idle();
    }

    void satellites(boolean usedInFix) {
        // One GPS satellite whose usedInFix flag is the argument; the other values are fixed.
        shadowOf(lm).simulateGnssStatus(new GnssStatus.Builder()
                .addSatellite(GnssStatus.CONSTELLATION_GPS, 5, 30, 45, 90, true, true, usedInFix, false, 0, false, 0).build());
        idle();
    }

    /** Play, and the GpsServices that the app started, run as the host runs it. */
    void play() {
        activity.findViewById(R.id.fab).performClick();
        // The click only records startService; this checks that the recorded service is
        // GpsServices.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GpsServices.class.getName(), started.getComponent().getClassName());
        // Builds the service from the recorded intent and runs onCreate, which registers for
        // fixes, then onStartCommand with flags 0 and start id 1.
        service = Robolectric.buildService(GpsServices.class, started).create().startCommand(0, 1);
    }

    /** Play, a starting point, then about 110 m north. */
    void trip(double from, float speed) {
        play();
        // At speed 0 this fix adds no moving time, whatever role it plays.
        fix(from, 0);
        // Speed is above zero, so the 1000 ms since the previous fix counts as moving time.
        fix(from + 0.001, speed);
    }

    /** The app stopped GpsServices: the host destroys it. */
    void stopped() {
        // Stops are only recorded too; destroy then runs onDestroy, which removes GpsServices'
        // location updates.
        assertEquals(GpsServices.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static AlertDialog dialog() {
        // The latest dialog Robolectric saw, cast to the AndroidX AlertDialog; any other dialog
        // type throws ClassCastException here.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void click(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    void menu(int id) {
        // Delivers the click to the activity's options-menu handling for that item id.
        shadowOf(activity).clickMenuItem(id);
        idle();
    }
}
