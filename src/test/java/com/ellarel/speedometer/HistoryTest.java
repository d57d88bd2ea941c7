/*
 * Checks the trip summary dialog and the saved-trip list. Positive saves one row with the screen's
 * values and resets the screen, neutral keeps the trip running, and negative resets without
 * writing a row. The history list and DatabaseHelper both return trips by id, newest first.
 */
package com.ellarel.speedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.ellarel.speedometer.database.DatabaseHelper;
import com.ellarel.speedometer.database.model.Note;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

/**
 * Each Robolectric test gets a fresh application, so the database starts empty in every test.
 */
public class HistoryTest extends AppTest {

    private static String row(ListView list, int position, int id) {
        // Asks the adapter for a fresh row with no recycled view and reads one TextView, label
        // prefix included.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void saveStoresTheTripAndHistoryListsTheNewestFirst() {
        startGranted();
        // A fix comes first because the play button stays invisible until one arrives; with no
        // trip running, it adds nothing.
        fix(0, 0);
        // Play, then two fixes 1000 ms apart: about 110 m at 10 m/s.
        trip(0, 10);
        // Stop opens the summary dialog instead of ending the trip at once.
        activity.findViewById(R.id.stop).performClick();
        String distance = text(R.id.distance);
        String average = text(R.id.averageSpeed);
        // The dialog copies the distance text the screen shows.
        assertEquals(distance, ((TextView) dialog().findViewById(R.id.distancedialog)).getText().toString());
        click(DialogInterface.BUTTON_POSITIVE);
        // Saving stops GpsServices, so the host's destroy is played here.
        stopped();
        assertEquals("----", text(R.id.distance));
        List<Note> saved = new DatabaseHelper(app).getAllNotes();
        assertEquals(1, saved.size());
        assertEquals(distance, saved.get(0).getDistance());
        // 10 m/s × 3.6 = 36 km/h, stored exactly as the screen formats it.
        assertEquals("36 km/h", saved.get(0).getMaxSpeed());
        assertEquals(average, saved.get(0).getAvgSpeed());

        // A second trip at 20 m/s; after the reset its maximum is 72 km/h.
        trip(0.01, 20);
        activity.findViewById(R.id.stop).performClick();
        click(DialogInterface.BUTTON_POSITIVE);
        stopped();

        // no interstitial is loaded here, so history opens at once
        menu(R.id.action_favorite);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(HistoryActivity.class.getName(), opened.getComponent().getClassName());
        ListView list = (ListView) Robolectric.buildActivity(HistoryActivity.class, opened).setup().get().findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        // Row 0 is the newest save, the 20 m/s trip.
        assertEquals(activity.getString(R.string.max_speed) + ": 72 km/h", row(list, 0, R.id.maxSpeed));
        // Row 1 is the first trip, showing the distance the screen had before saving.
        assertEquals(activity.getString(R.string.distance) + ": " + distance, row(list, 1, R.id.distance));
    }

    @Test
    public void cancelKeepsTheTripAndDiscardClearsItUnsaved() {
        startGranted();
        fix(0, 0);
        trip(0, 10);
        activity.findViewById(R.id.stop).performClick();
        String distance = text(R.id.distance);
        // Neutral closes the dialog and leaves the trip and its totals running.
        click(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(distance, text(R.id.distance));
        assertTrue(MainActivity.getData().isRunning());

        activity.findViewById(R.id.stop).performClick();
        // Negative discards: the service stops, the screen resets and no row is written.
        click(DialogInterface.BUTTON_NEGATIVE);
        stopped();
        assertEquals("----", text(R.id.distance));
        assertTrue(new DatabaseHelper(app).getAllNotes().isEmpty());
    }

    @Test
    public void notesComeBackByIdNewestFirstAndAMissingIdGivesNull() {
        // Opened before any insert, so an empty table gives an empty list, not an error.
        ListView empty = (ListView) Robolectric.setupActivity(HistoryActivity.class).findViewById(R.id.list);
        assertEquals(0, empty.getAdapter().getCount());
        DatabaseHelper db = new DatabaseHelper(app);
        // Strings are stored as given, so any text round-trips unchanged.
        long first = db.insertNote("10.000 m", "36 km/h", "20 km/h", "00:00:02", "start", "stop");
        long second = db.insertNote("20.000 m", "72 km/h", "40 km/h", "00:00:03", "start", "stop");
        assertEquals("36 km/h", db.getNote(first).getMaxSpeed());
        assertEquals("20 km/h", db.getNote(first).getAvgSpeed());
        // The later insert has the larger id and comes first.
        assertEquals(second, db.getAllNotes().get(0).getId());
        assertEquals(first, db.getAllNotes().get(1).getId());
        // An id one past the newest has no row, so getNote returns null.
        assertNull(db.getNote(second + 1));
    }
}
