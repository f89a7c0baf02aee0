/*
 * ArrayAdapter over InsuranceItem records using the platform checked-row layout. The base class
 * inflates and recycles each row; this override only sets its text to the item's name and its
 * check mark to the item's flag.
 */
package app.squadron.handlers;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import java.util.List;

/**
 * Rows of ScreenGeofence's list: each geofence by name, checked when the current car has an
 * action bound to it (flag).
 */
public final class GeofenceListAdapter extends ArrayAdapter<InsuranceItem> {

    public GeofenceListAdapter(Context context, List<InsuranceItem> geofences) {
        super(context, android.R.layout.simple_list_item_checked, geofences);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast relies on the checked-row layout's root being a CheckedTextView.
        CheckedTextView row = (CheckedTextView) super.getView(position, convertView, parent);
        InsuranceItem geofence = getItem(position);
        row.setText(geofence.name);
        row.setChecked(geofence.flag);
        return row;
    }
}
