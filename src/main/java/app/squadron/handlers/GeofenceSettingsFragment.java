/*
 * Settings panel of the geozone screen with three rows: a name input and the entrance and exit
 * switches. Each switch row holds an alert action id in zoneId and a binding id in radius, with -1
 * for none. Taps and the save button ask the ScreenGeozone activity to create or delete these, and
 * they act only while the activity's settingsFragment is this instance. Results come back through
 * setAction, setGeoEntry, setGeoVehicle and the two delete status methods, each of which finds the
 * pending row by its state value. In create mode the switches only toggle locally, and
 * resetSelection later creates the checked ones in order.
 */
package app.squadron.handlers;

import app.squadron.App;
import app.squadron.util.AppUtils;
import app.squadron.util.DebugLog;
import app.squadron.api.ApiService;
import app.squadron.api.ApiClient;
import app.database.DatabaseSaveHelper;
import app.squadron.isuzu.R;
import app.squadron.ui.CarListItem;
import app.squadron.ui.ScreenGeozone;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class GeofenceSettingsFragment extends Fragment implements TouchProfileAdapter.ItemEventListener {
    /**
     * Once onViewCreated has run, index 0 is the name row, 1 the entrance switch and 2 the exit
     * switch; every method indexes these positions directly.
     */
    public ArrayList<InsuranceItem> items = new ArrayList<>();
    /**
     * One TouchProfileAdapter is both the RecyclerView adapter and its item touch listener;
     * notifyDataSetChanged on it redraws the rows after each state change.
     */
    public TouchProfileAdapter touchListener;
    public Context context;
    public Button saveButton;

    @Override
    public void onItemClick(View view, int position) {
        final InsuranceItem item = items.get(position);
        final ScreenGeozone activity = (ScreenGeozone) getActivity();
        // Clicks are ignored once the fragment is detached or is no longer the activity's
        // settingsFragment.
        if (activity != null && activity.settingsFragment == this) {
            switch (position) {
                case 0:
                    final View dialogView = LayoutInflater.from(context).inflate(R.layout.edit_alert, null);
                    final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context, R.style.AlertDialogCustom);
                    dialogBuilder.setView(dialogView);
                    final EditText edt = dialogView.findViewById(R.id.input_text);
                    edt.setText(item.title);
                    // Puts the cursor after the prefilled title.
                    edt.setSelection(edt.length());
                    // The dialog cannot be dismissed by tapping outside it; only OK, which keeps
                    // non-blank text, or Cancel closes it.
                    dialogBuilder.setCancelable(false)
                            .setPositiveButton("OK", new GeofenceNameDialogListener(this, edt, item))
                            .setNegativeButton(getResources().getString(R.string.button_cancel), new CancelDialogListener(this));
                    final AlertDialog b = dialogBuilder.create();
                    b.show();
                    break;
                case 1:
                    // In create mode nothing exists on the server yet, so the switch only flips
                    // checked and creation waits for resetSelection.
                    if (activity.createMode) {
                        item.checked = !item.checked;
                        touchListener.notifyDataSetChanged();
                    } else {
                        // While either switch has a request in flight (state not 0), taps are
                        // ignored, so only one create or delete runs at a time and the callbacks
                        // can find the pending row by state 2 or 3 alone.
                        if (items.get(2).state != 0 || item.state != 0) {
                            break;
                        }
                        // An on switch is turned off by deleting both its action and its binding.
                        // The row becomes unchecked and idle only after statusActionDelete and
                        // statusGeoEntryDelete have both run, in either order.
                        if (item.checked) {
                            item.state = 2;
                            activity.deleteAction(item.zoneId);
                            activity.deleteGeoEntry(item.radius);
                        } else {
                            // An off switch starts creation with state 3, which setAction and then
                            // setGeoEntry complete.
                            item.state = 3;
                            activity.createAction(item.name);
                        }
                        touchListener.notifyDataSetChanged();
                    }
                    break;
                case 2:
                    if (activity.createMode) {
                        item.checked = !item.checked;
                        touchListener.notifyDataSetChanged();
                    } else {
                        // Same as the entrance row, with rows 1 and 2 swapped in the busy check.
                        if (items.get(1).state != 0 || item.state != 0) {
                            break;
                        }
                        if (item.checked) {
                            item.state = 2;
                            activity.deleteAction(item.zoneId);
                            activity.deleteGeoEntry(item.radius);
                        } else {
                            item.state = 3;
                            activity.createAction(item.name);
                        }
                        touchListener.notifyDataSetChanged();
                    }
                    break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
        View fragment = inflater.inflate(R.layout.fragment_geo_settings, group, false);
        return fragment;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // Kept for building the name dialog in onItemClick.
        context = v.getContext();
        RecyclerView recyclerView = v.findViewById(R.id.recycleView);
        touchListener = new TouchProfileAdapter(v.getContext(), recyclerView, items, this);
        recyclerView.addOnItemTouchListener(touchListener);
        recyclerView.setAdapter(touchListener);
        recyclerView.setLayoutManager(new LinearLayoutManager(v.getContext(), LinearLayoutManager.VERTICAL, false));
        InsuranceItem c0 = new InsuranceItem(getString(R.string.geofence_area_name));
        c0.hint = getString(R.string.geofence_name_hint);
        c0.type = 3;
        // A geoTitle argument, when present, prefills the name row.
        Bundle b = getArguments();
        if (b != null) {
            String gt = b.getString("geoTitle", null);
            if (gt != null) {
                try {
                    c0.title = gt;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // The rows are added in this order, which every index in the class relies on.
        items.add(c0);
        final InsuranceItem c1 = new InsuranceItem(getResources().getString(R.string.geofence_entrance));
        c1.type = 2;
        items.add(c1);
        final InsuranceItem c2 = new InsuranceItem(getResources().getString(R.string.geofence_exit));
        c2.type = 2;
        items.add(c2);
        touchListener.notifyDataSetChanged();
        saveButton = v.findViewById(R.id.saveButton);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ScreenGeozone activity = (ScreenGeozone) getActivity();
                if (activity != null && activity.settingsFragment == GeofenceSettingsFragment.this) {
                    InsuranceItem c = items.get(0);
                    String s = c.title;
                    // A name needs more than two characters: "Lot" is saved, "Lo" only shows the
                    // too-short toast.
                    if (s != null && s.length() > 2) {
                        // The button stays disabled with the wait text until updateItemState is
                        // called with activated false.
                        saveButton.setEnabled(false);
                        saveButton.setText(getResources().getString(R.string.button_wait));
                        activity.geoTitle = s;
                        activity.saveGeofence();
                    } else {
                        AppUtils.showToast(activity, getString(R.string.diagnostics_name_too_short));
                    }
                }
            }
        });
        // Without an activity the loading below is skipped.
        final ScreenGeozone activity = (ScreenGeozone) getActivity();
        if (activity == null) {
            return;
        }
        saveButton.setText((activity.createMode) ? getResources().getString(R.string.button_save) : getResources().getString(R.string.button_save));
        if (!App.demoMode) {
            // Both switches show as loading until the results arrive. The call goes through
            // activity.settingsFragment, so it reaches this fragment only while that field points
            // here.
            activity.settingsFragment.updateItemState(4, true);
            // vehicleIds is reset before the bindings request, which is then handled by the
            // activity.
            activity.vehicleIds = new ArrayList<>();
            ApiService apiService = ApiClient.getRetrofit(0).create(ApiService.class);
            apiService.getGeofenceBindings().enqueue(activity);
            if (!App.demoMode) {
                // Cached cars from the local car_list database fill carsById by vehicle id, and
                // the helper is closed before car states are requested.
                DatabaseSaveHelper helper = new DatabaseSaveHelper(activity, "car_list");
                for (CarListItem item : helper.loadCarItems()) {
                    activity.carsById.put(item.vehicleID, item);
                }
                helper.close();
                ApiService service = ApiClient.getRetrofit(0).create(ApiService.class);
                service.getCarsStates("manufacturer;model").enqueue(activity);
            }
        }
    }

    @Override
    public void onItemLongPress(View view, int position) {
        // A long press only logs the position.
        DebugLog.logDebug("onLongItemClick  " + position, GeofenceSettingsFragment.this.getClass());
    }

    /**
     * Acts only in create mode while this fragment is the activity's settingsFragment. With
     * neither switch checked the activity finishes. Otherwise the entrance row is started first if
     * checked; the exit row is started here only when the entrance is unchecked, because
     * setGeoEntry starts it after the entrance binding.
     */
    public void resetSelection() {
        final InsuranceItem c1 = items.get(1);
        final InsuranceItem c2 = items.get(2);
        final ScreenGeozone activity = (ScreenGeozone) getActivity();
        if (activity != null && activity.createMode && activity.settingsFragment == this) {
            if (!c1.checked && !c2.checked) {
                activity.finish();
            }
            if (c1.checked) {
                c1.state = 3;
                touchListener.notifyDataSetChanged();
                activity.createAction(c1.name);
                return;
            }
            if (c2.checked) {
                c2.state = 3;
                touchListener.notifyDataSetChanged();
                activity.createAction(c2.name);
                return;
            }
        }
    }

    /**
     * Maps the activity's ids to rows: 2 is the entrance, 3 the exit and 4 both; true sets state 1
     * and false state 0. Any other id changes no row but still redraws the list. For example,
     * updateItemState(3, false) idles the exit row and re-enables the save button with its normal
     * text.
     */
    public void updateItemState(int itemId, boolean activated) {
        // Before onViewCreated has added the rows, there is nothing to update.
        if (items.isEmpty()) {
            return;
        }
        InsuranceItem item;
        switch (itemId) {
            case 2:
                item = items.get(1);
                item.state = activated ? 1 : 0;
                break;
            case 3:
                item = items.get(2);
                item.state = activated ? 1 : 0;
                break;
            case 4:
                item = items.get(1);
                item.state = activated ? 1 : 0;
                item = items.get(2);
                item.state = activated ? 1 : 0;
                break;
        }
        touchListener.notifyDataSetChanged();
        // Only a false update re-enables the save button that the save click disabled.
        if (!activated) {
            saveButton.setEnabled(true);
            ScreenGeozone activity = (ScreenGeozone) getActivity();
            if (activity != null && activity.settingsFragment == this) {
                saveButton.setText((activity.createMode) ? getResources().getString(R.string.button_save) : getResources().getString(R.string.button_save));
            }
        }
    }

    /**
     * A created alert action (ScreenGeozone.createAction) is bound to this zone for the pending
     * row's transition: 2 for the entrance row, 3 for the exit row.
     */
    public void setAction(String actionId) {
        // Checks the entrance row before the exit row; with no row in state 3 the call does
        // nothing.
        for (int i = 1; i <= 2; i++) {
            InsuranceItem item = items.get(i);
            if (item.state == 3) {
                item.zoneId = actionId;
                ((ScreenGeozone) getActivity()).actionIds.add(actionId);
                ((ScreenGeozone) getActivity()).sendGeofenceTransition(actionId, i + 1);
                return;
            }
        }
    }

    /**
     * The pending row's binding was created: the row is on and idle. In create mode the exit row
     * follows the entrance row (see resetSelection), and the screen closes after the last one.
     */
    public void setGeoEntry(int geoEntryId) {
        for (int i = 1; i <= 2; i++) {
            InsuranceItem item = items.get(i);
            if (item.state == 3) {
                // The binding id goes into radius, which the delete path compares with -1.
                item.radius = geoEntryId;
                item.checked = true;
                item.state = 0;
                touchListener.notifyDataSetChanged();
                ScreenGeozone activity = (ScreenGeozone) getActivity();
                if (activity != null) activity.geoEntryIds.add(geoEntryId);
                if (activity != null && activity.createMode) {
                    // Example with both switches checked: when the entrance binding arrives, the
                    // exit row is set to state 3 and its action is created. When the exit binding
                    // arrives (i is 2), the activity finishes, as it does right away when the exit
                    // row is unchecked.
                    if (i == 1 && items.get(2).checked) {
                        items.get(2).state = 3;
                        activity.createAction(items.get(2).name);
                    } else {
                        activity.finish();
                    }
                }
                return;
            }
        }
    }

    /** A binding of this zone loaded for the current car: the row of its transition is on. */
    public void setGeoVehicle(int transitionType, String actionId, int geoEntryId) {
        // Only types 2 (entrance, row 1) and 3 (exit, row 2) are taken, and the row's state is
        // left unchanged.
        if (transitionType < 2 || transitionType > 3 || items.isEmpty()) {
            return;
        }
        InsuranceItem item = items.get(transitionType - 1);
        item.checked = true;
        item.zoneId = actionId;
        item.radius = geoEntryId;
        touchListener.notifyDataSetChanged();
    }

    /** The pending row's action is deleted; the row is off once its binding is gone too. */
    public void statusActionDelete() {
        for (int i = 1; i <= 2; i++) {
            InsuranceItem item = items.get(i);
            if (item.state == 2) {
                ((ScreenGeozone) getActivity()).actionIds.remove(item.zoneId);
                item.zoneId = null;
                // A radius of -1 means the binding deletion already ran; otherwise the row stays
                // checked in state 2 until statusGeoEntryDelete runs.
                if (item.radius == -1) {
                    item.checked = false;
                    item.state = 0;
                }
                touchListener.notifyDataSetChanged();
                return;
            }
        }
    }

    /** The pending row's binding is deleted; the row is off once its action is gone too. */
    public void statusGeoEntryDelete() {
        for (int i = 1; i <= 2; i++) {
            InsuranceItem item = items.get(i);
            if (item.state == 2) {
                ((ScreenGeozone) getActivity()).geoEntryIds.remove(item.radius);
                item.radius = -1;
                // A null zoneId means the action deletion already ran; otherwise the row waits for
                // statusActionDelete.
                if (item.zoneId == null) {
                    item.checked = false;
                    item.state = 0;
                }
                touchListener.notifyDataSetChanged();
                return;
            }
        }
    }
}
