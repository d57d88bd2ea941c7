/*
 * Accumulates trip totals that only grow: distance and moving time add up, and the maximum speed
 * only ratchets upward. The two averages are derived on demand from those totals. update()
 * forwards to whatever listener is attached, so the GPS side can tell the screen to refresh
 * without holding a reference to it.
 */
package com.ellarel.speedometer;

/**
 * One trip: its distance (metres), speeds (km/h) and times (milliseconds). MainActivity keeps the
 * live instance and saves it as JSON in onPause; GpsServices adds the fixes to it while it runs.
 */
public class Data {

    public interface OnGpsServiceUpdate {
        void update();
    }

    // Not part of the JSON that onPause writes: onResume attaches the screen's listener again.
    private transient OnGpsServiceUpdate onGpsServiceUpdate;
    /**
     * Gate checked by GpsServices: while false, fixes are ignored entirely.
     */
    private boolean isRunning;
    /**
     * When true, the next running fix only becomes the starting point and adds nothing.
     */
    private boolean isFirstTime;
    /**
     * Whole trip duration in ms, set rather than accumulated; it is the divisor of
     * getAverageSpeed.
     */
    private long time;
    /**
     * Sum of the milliseconds between consecutive fixes whose speed was above zero; it is the
     * divisor of getAverageSpeedMotion.
     */
    private long timeInMotion;
    /**
     * Metres, summed from the distances between consecutive fixes.
     */
    private double distance;
    /**
     * km/h, starting at 0 and never lowered.
     */
    private double maxSpeed;

    public Data(OnGpsServiceUpdate onGpsServiceUpdate) {
        this.onGpsServiceUpdate = onGpsServiceUpdate;
    }

    public void setOnGpsServiceUpdate(OnGpsServiceUpdate onGpsServiceUpdate) {
        this.onGpsServiceUpdate = onGpsServiceUpdate;
    }

    /**
     * Does nothing while no listener is attached, so fixes that arrive before a screen registers
     * are still counted but not shown.
     */
    public void update() {
        if (onGpsServiceUpdate != null) {
            onGpsServiceUpdate.update();
        }
    }

    public boolean isRunning() {
        return isRunning;
    }

    public void setRunning(boolean running) {
        isRunning = running;
    }

    public boolean isFirstTime() {
        return isFirstTime;
    }

    public void setFirstTime(boolean firstTime) {
        isFirstTime = firstTime;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void addTimeInMotion(long time) {
        timeInMotion += time;
    }

    public double getDistance() {
        return distance;
    }

    public void addDistance(double distance) {
        this.distance += distance;
    }

    public double getMaxSpeed() {
        return maxSpeed;
    }

    /**
     * Despite its name, this only raises maxSpeed; an equal, lower or negative speed leaves it
     * unchanged.
     */
    public void setCurSpeed(double curSpeed) {
        if (curSpeed > maxSpeed) {
            maxSpeed = curSpeed;
        }
    }

    /** km/h over the trip's whole time; 0 while no time has passed. */
    public double getAverageSpeed() {
        // Metres per millisecond times 3600 gives km/h: 110 m over 11000 ms is 0.01 × 3600 = 36
        // km/h.
        return time > 0 ? distance / time * 3600 : 0;
    }

    /** km/h over the time spent moving; 0 while no moving time has passed. */
    public double getAverageSpeedMotion() {
        // Same conversion with moving time, so stops do not pull it down: 110 m over 5500 moving
        // ms gives 72 km/h.
        return timeInMotion > 0 ? distance / timeInMotion * 3600 : 0;
    }
}
