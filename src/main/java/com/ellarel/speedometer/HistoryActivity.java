/*
 * Fills its list from one database read in onCreate, so trips saved after the screen opens appear
 * only when it is created again.
 */
package com.ellarel.speedometer;

import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.ellarel.speedometer.database.DatabaseHelper;

/** Every saved trip, newest first. */
public class HistoryActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        ListView list = (ListView) findViewById(R.id.list);
        // The adapter gets getAllNotes's list, which is already in id-descending order.
        list.setAdapter(new NotesAdapter(this, new DatabaseHelper(this).getAllNotes()));
    }
}
