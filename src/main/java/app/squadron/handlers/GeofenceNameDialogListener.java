/*
 * OK handler for the geofence name dialog that stores the trimmed input as the item's title and
 * redraws the fragment's list.
 */
package app.squadron.handlers;

import android.content.DialogInterface;
import android.widget.EditText;

public class GeofenceNameDialogListener implements DialogInterface.OnClickListener {
    public final GeofenceSettingsFragment fragment;
    public final EditText input;
    public final InsuranceItem item;

    public GeofenceNameDialogListener(GeofenceSettingsFragment geofenceSettingsFragment, EditText edt, InsuranceItem c) {
        this.fragment = geofenceSettingsFragment;
        this.input = edt;
        this.item = c;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Blank or whitespace-only input leaves the previous title in place and causes no redraw.
        if (!input.getText().toString().trim().isEmpty()) {
            item.title = input.getText().toString().trim();
            fragment.touchListener.notifyDataSetChanged();
        }
    }
}
