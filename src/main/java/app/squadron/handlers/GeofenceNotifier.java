/*
 * Reacts to a list emitted on an RxJava stream by updating the geofence row on a notifications
 * screen. It scans the screen's items for the first one whose name equals the localized geofence
 * string. It checks that row when the list is non-empty, clears it when the list is empty, resets
 * its state to 0 and redraws the adapter. If no row matches, nothing changes.
 */
package app.squadron.handlers;

import app.squadron.isuzu.R;
import app.squadron.ui.ScreenNotification;

import java.util.Iterator;
import java.util.List;

import io.reactivex.rxjava3.functions.Consumer;

public final class GeofenceNotifier implements Consumer {
    public final ScreenNotification screen;

    public GeofenceNotifier(ScreenNotification screenNotification) {
        this.screen = screenNotification;
    }

    @Override
    public final void accept(Object obj) {
        ScreenNotification screenNotification = this.screen;
        // The emitted object must be a List, otherwise this cast throws.
        List list = (List) obj;
        Iterator<InsuranceItem> it = screenNotification.getItems().iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            InsuranceItem next = it.next();
            if (next.name.equals(screenNotification.getString(R.string.notifications_geo_fence))) {
                boolean z = true;
                if (list.size() <= 0) {
                    z = false;
                }
                next.checked = z;
                next.state = 0;
                screenNotification.adapter.notifyDataSetChanged();
                // Only the first matching row is updated. Later rows with the same name are left
                // unchanged.
                break;
            }
        }
    }
}
