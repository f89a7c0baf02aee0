/*
 * Handles map marker clicks through one shared static instance and always reports the click as
 * consumed.
 */
package app.squadron.handlers;

import com.google.android.libraries.maps.GoogleMap;
import com.google.android.libraries.maps.model.Marker;

public final class MarkerClickListener implements GoogleMap.OnMarkerClickListener {
    public static final MarkerClickListener instance = new MarkerClickListener();

    @Override // com.google.android.libraries.maps.GoogleMap.OnMarkerClickListener
    public final boolean onMarkerClick(Marker marker) {
        int i = LocationPresenter.UNSET_VALUE;
        // Returning true tells GoogleMap the event was handled, so its default marker behaviour
        // does not run.
        return true;
    }
}
