/*
 * Stores each trip as one row of text columns and reads rows back as Note objects. insertNote
 * writes a row and returns its generated id. getNote and getAllNotes both go through query, which
 * always sorts by id descending and maps the columns, in COLUMNS order, onto the Note constructor.
 */
package com.ellarel.speedometer.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ellarel.speedometer.database.model.Note;

import java.util.ArrayList;
import java.util.List;

/** The saved trips, one row each. */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String TABLE = "notes";
    /**
     * The order here must match the indexes read in query: 0 is id, 1 is distance, and so on
     * through 6, stoptime.
     */
    private static final String[] COLUMNS = {"id", "distance", "maxspeed", "avgspeed", "timetravelled", "starttime", "stoptime"};

    public DatabaseHelper(Context context) {
        super(context, "notes_db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every value except id is TEXT, so trips are stored already formatted, e.g. "36 km/h",
        // not as numbers. AUTOINCREMENT ids only grow, so id DESC lists the newest insert first.
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, distance TEXT, maxspeed TEXT,"
                + " avgspeed TEXT, timetravelled TEXT, starttime TEXT, stoptime TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public long insertNote(String distance, String maxSpeed, String avgSpeed, String timeTravelled, String startTime, String stopTime) {
        ContentValues values = new ContentValues();
        values.put("distance", distance);
        values.put("maxspeed", maxSpeed);
        values.put("avgspeed", avgSpeed);
        values.put("timetravelled", timeTravelled);
        values.put("starttime", startTime);
        values.put("stoptime", stopTime);
        // Returns the new row id, or -1 when the insert fails, as SQLiteDatabase.insert does.
        return getWritableDatabase().insert(TABLE, null, values);
    }

    /** The trip with this id, or null when there is none. */
    public Note getNote(long id) {
        // The id is bound to the placeholder as text rather than pasted into the SQL.
        List<Note> notes = query("id = ?", new String[]{String.valueOf(id)});
        return notes.isEmpty() ? null : notes.get(0);
    }

    /** Every trip, newest first. */
    public List<Note> getAllNotes() {
        return query(null, null);
    }

    private List<Note> query(String selection, String[] selectionArgs) {
        List<Note> notes = new ArrayList<>();
        // try-with-resources closes the cursor even if reading a row throws.
        try (Cursor c = getReadableDatabase().query(TABLE, COLUMNS, selection, selectionArgs, null, null, "id DESC")) {
            while (c.moveToNext()) {
                // Indexes follow COLUMNS, and the constructor takes the same order.
                notes.add(new Note(c.getLong(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getString(5), c.getString(6)));
            }
        }
        return notes;
    }
}
