/*
 * Subclass of InsuranceFragment that reuses its loading, refresh and row handling but switches to
 * the OSAGO endpoints. Answers are rewrapped so the parent's parser finds them under its own key.
 * Save event 901 is handled here instead of in the parent.
 */
package app.squadron.handlers;

import app.squadron.App;
import app.squadron.api.ApiClient;
import app.squadron.api.ApiService;
import app.squadron.api.BusEvent;
import app.squadron.util.AppUtils;
import app.squadron.util.DebugLog;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * OSAGO tab of the insurance screen: the same rows, date picking and editing as the CASCO tab,
 * read from and saved to the OSAGO records of the vehicle.
 */
public class OsagoFragment extends InsuranceFragment {

    @Override
    public void loadData(boolean forceLoad) {
        // A load that is already running is not repeated unless forceLoad is set.
        if (refreshLayout.isRefreshing() && !forceLoad) return;
        refreshLayout.setRefreshing(true);
        // The fragment itself is the Retrofit callback for the answer.
        ApiClient.getRetrofit(3).create(ApiService.class).getOsagoInsurance(App.vehicleId).enqueue(this);
    }

    /**
     * The answer holds the policy under "osago"; it is shown as the CASCO tab shows its own.
     */
    @Override
    public void parseResponse(JSONObject msg) {
        JSONObject policy = new JSONObject();
        try {
            // opt returns null when "osago" is missing, and put with a null value removes the key,
            // so the parent then finds no "casco" entry.
            policy.put("casco", msg.opt("osago"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.parseResponse(policy);
    }

    /**
     * Event 901 saves the shown OSAGO values; other events are handled as on the CASCO tab.
     */
    @Subscribe
    @Override
    public void onEvent(BusEvent event) {
        // Other codes, and 901 when there is no view, go to the parent.
        if (event.code != 901 || getView() == null) {
            super.onEvent(event);
            return;
        }
        JSONObject jsonParams = new JSONObject();
        try {
            // Rows are read by fixed position: 0 is the number, 1 the start date and 2 the end
            // date, so the list needs at least three rows. The dates are converted from local time
            // to GMT text.
            jsonParams.put("startDate", AppUtils.formatLocalToGmt(items.get(1).title));
            jsonParams.put("endDate", AppUtils.formatLocalToGmt(items.get(2).title));
            jsonParams.put("number", items.get(0).title);
        } catch (Exception e) {
            e.printStackTrace();
            // If building the parameters fails, nothing is sent and the rows stay as they are.
            return;
        }
        DebugLog.logDebug("saveData " + jsonParams, getClass());
        refreshLayout.setRefreshing(true);
        // The rows are cleared while the save runs; their values were already read into
        // jsonParams.
        items.clear();
        adapter.notifyDataSetChanged();
        ApiClient.getRetrofit(3).create(ApiService.class).createOsagoInsurance(jsonParams.toString(), App.vehicleId).enqueue(this);
    }
}
