/*
 * Unlike Robolectric's own ShadowLocationManager, the deprecated GpsStatus listener calls succeed
 * here. Each listener is kept once, and all share one GNSS callback that runs on the main looper.
 * The first add registers that callback, and it is never unregistered.
 */
package com.ellarel.speedometer;

import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for the phone's GPS status API. Robolectric refuses the deprecated GpsStatus calls at
 * SDK 35 whatever the app targets; a phone gives them to an app targeting 30. This shadow turns
 * the GNSS status that Robolectric simulates (started, stopped, first fix, satellites) into the
 * GpsStatus events of every registered listener, and getGpsStatus reflects the last satellites.
 * Named in robolectric.properties, so every run has it.
 */
@Implements(LocationManager.class)
public class ShadowGpsStatusLocationManager extends ShadowLocationManager {

    private final Set<GpsStatus.Listener> gpsStatusListeners = new LinkedHashSet<>();
    private GnssStatus lastStatus;
    private int timeToFirstFix;
    private boolean callbackRegistered;

    private final GnssStatus.Callback callback = new GnssStatus.Callback() {
        @Override
        public void onStarted() {
            dispatch(GpsStatus.GPS_EVENT_STARTED);
        }

        @Override
        public void onStopped() {
            dispatch(GpsStatus.GPS_EVENT_STOPPED);
        }

        @Override
        public void onFirstFix(int ttffMillis) {
            timeToFirstFix = ttffMillis;
            dispatch(GpsStatus.GPS_EVENT_FIRST_FIX);
        }

        @Override
        public void onSatelliteStatusChanged(GnssStatus status) {
            lastStatus = status;
            dispatch(GpsStatus.GPS_EVENT_SATELLITE_STATUS);
        }
    };

    private void dispatch(int event) {
        for (GpsStatus.Listener listener : new ArrayList<>(gpsStatusListeners)) {
            listener.onGpsStatusChanged(event);
        }
    }

    @Implementation
    @Override
    protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
        if (!callbackRegistered) {
            callbackRegistered = registerGnssStatusCallback(callback, new Handler(Looper.getMainLooper()));
        }
        gpsStatusListeners.add(listener);
        return true;
    }

    @Implementation
    @Override
    protected void removeGpsStatusListener(GpsStatus.Listener listener) {
        gpsStatusListeners.remove(listener);
    }

    @Implementation
    protected GpsStatus getGpsStatus(GpsStatus status) {
        if (lastStatus != null) {
            return GpsStatus.create(lastStatus, timeToFirstFix);
        }
        return status != null ? status : ReflectionHelpers.callStaticMethod(GpsStatus.class, "createEmpty");
    }
}
