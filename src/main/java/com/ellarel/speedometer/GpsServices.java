/*
 * Listens for GPS fixes from onCreate until onDestroy and writes each one into the Data shared
 * through MainActivity.getData(), skipping fixes while the trip is not running. Two consecutive
 * running fixes give the distance between them and the newer fix's speed, plus the time between
 * them when it is moving. Every accepted fix ends with Data.update(), which refreshes the screen.
 */
package com.ellarel.speedometer;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.IBinder;

/**
 * Runs while a trip plays: turns each GPS fix into distance, max speed and moving time of
 * MainActivity's Data, then lets the screen show them.
 */
public class GpsServices extends Service implements LocationListener {

    private LocationManager mLocationManager;
    /**
     * Previous accepted fix. The else branch reads it, so a running fix needs an earlier running
     * fix in this service instance unless firstTime is set.
     */
    private Location lastLocation;

    @Override
    public void onCreate() {
        super.onCreate();
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Asks for fixes at least 500 ms apart with no minimum distance; updates stay on until
        // onDestroy removes them.
        mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 500, 0, this);
    }

    @Override
    public void onLocationChanged(Location location) {
        Data data = MainActivity.getData();
        if (!data.isRunning()) {
            return;
        }
        // The first fix after play is only the starting point, so a paused stretch is not counted.
        if (data.isFirstTime()) {
            data.setFirstTime(false);
        } else {
            // Fix speed is in m/s, and × 3.6 gives km/h, e.g. 10 m/s is 36 km/h.
            double speed = location.getSpeed() * 3.6;
            data.addDistance(lastLocation.distanceTo(location));
            data.setCurSpeed(speed);
            if (speed > 0) {
                // Only time at a speed above zero counts, measured with the fixes' own timestamps
                // in ms rather than the wall clock.
                data.addTimeInMotion(location.getTime() - lastLocation.getTime());
            }
        }
        // Stored only after the running check, so fixes taken while paused never become the
        // reference point.
        lastLocation = location;
        data.update();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without this, the manager would keep calling back into a destroyed service.
        mLocationManager.removeUpdates(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started, not bound: returning null means no client can bind.
        return null;
    }
}
