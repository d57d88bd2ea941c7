/*
 * Immutable holder for one stored row: the database id plus six preformatted strings. They are
 * passed in the same order as DatabaseHelper's columns and never parsed back into numbers.
 */
package com.ellarel.speedometer.database.model;

/** One saved trip, as the summary dialog showed it. */
public class Note {

    /**
     * Comes from the AUTOINCREMENT key, so a larger id means the trip was saved later.
     */
    private final long id;
    private final String distance;
    private final String maxSpeed;
    private final String avgSpeed;
    private final String timeTravelled;
    private final String startTime;
    private final String stopTime;

    /**
     * Arguments follow the table's columns after id. Swapping two strings still compiles but shows
     * them under the wrong labels.
     */
    public Note(long id, String distance, String maxSpeed, String avgSpeed, String timeTravelled, String startTime, String stopTime) {
        this.id = id;
        this.distance = distance;
        this.maxSpeed = maxSpeed;
        this.avgSpeed = avgSpeed;
        this.timeTravelled = timeTravelled;
        this.startTime = startTime;
        this.stopTime = stopTime;
    }

    public long getId() {
        return id;
    }

    public String getDistance() {
        return distance;
    }

    public String getMaxSpeed() {
        return maxSpeed;
    }

    public String getAvgSpeed() {
        return avgSpeed;
    }

    public String getTimeTravelled() {
        return timeTravelled;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getStopTime() {
        return stopTime;
    }
}
