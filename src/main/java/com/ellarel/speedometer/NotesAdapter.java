/*
 * Adapts the Note list to note_row views, reusing a recycled row when the list offers one. It
 * writes each of the six stored strings into its own labelled TextView.
 */
package com.ellarel.speedometer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ellarel.speedometer.database.model.Note;

import java.util.List;

/** Shows one saved trip a row. */
public class NotesAdapter extends ArrayAdapter<Note> {

    public NotesAdapter(Context context, List<Note> notes) {
        // Resource 0 is passed because getView inflates note_row itself and never uses the base
        // class's row layout.
        super(context, 0, notes);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row has the same note_row layout, so its six TextViews are simply
        // overwritten.
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.note_row, parent, false);
        Note note = getItem(position);
        show(row, R.id.starttime, R.string.start_time, note.getStartTime());
        show(row, R.id.stoptime, R.string.stop_time, note.getStopTime());
        show(row, R.id.distance, R.string.distance, note.getDistance());
        show(row, R.id.maxSpeed, R.string.max_speed, note.getMaxSpeed());
        show(row, R.id.averageSpeed, R.string.average_speed, note.getAvgSpeed());
        show(row, R.id.time, R.string.time, note.getTimeTravelled());
        return row;
    }

    private static void show(View row, int id, int label, String value) {
        TextView text = (TextView) row.findViewById(id);
        // Shows the localised label, a colon and the stored text as is, e.g. the max_speed label
        // followed by ": 36 km/h". No unit is added here.
        text.setText(text.getContext().getString(label) + ": " + value);
    }
}
