/*
 * Handles a click on a new-car row in one of two modes read from the holder's getEndAudit flag.
 * When the flag is set, it sends a stop-audit request with a car's VIN as a JSON body and lets the
 * car list screen handle the response. Otherwise it clears the selected VIN and opens the VIN
 * entry screen.
 */
package app.squadron.handlers;

import app.squadron.App;
import app.squadron.util.DebugLog;
import app.squadron.api.ApiService;
import app.squadron.api.ApiClient;
import app.squadron.ui.CarListItem;
import app.squadron.ui.CarListScreen;
import app.squadron.ui.ScreenVIN;

import android.content.Intent;
import android.view.View;

import java.util.Objects;

import org.json.JSONObject;

public final class CarVinClickListener implements View.OnClickListener {
    public final CarListAdapter.NewCarViewHolder holder;

    public CarVinClickListener(CarListAdapter.NewCarViewHolder carItemHolder) {
        this.holder = carItemHolder;
    }

    @Override
    public final void onClick(View view) {
        CarListScreen carListScreen = (CarListScreen) this.holder.adapter.screen;
        Boolean removeMode = this.holder.getEndAudit();
        Objects.requireNonNull(carListScreen);
        if (removeMode.booleanValue()) {
            // With fewer than three items the click does nothing. The target is item 1, or item 2
            // when item 1 has isPoll set.
            if (carListScreen.carItems.size() >= 3) {
                CarListItem carListItem = carListScreen.carItems.get(carListScreen.carItems.get(1).isPoll ? 2 : 1);
                // A car without a VIN is logged and no request is sent.
                if (carListItem.vehicleVIN == null) {
                    DebugLog.logDebug("VIN is null", carListScreen.getClass());
                    return;
                }
                ApiService apiService = ApiClient.getRetrofit(5).create(ApiService.class);
                JSONObject body = new JSONObject();
                try {
                    body.put("vin", carListItem.vehicleVIN);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                // The list screen is the callback, so the response is handled there.
                apiService.stopAudit(body.toString()).enqueue(carListScreen);
            }
        } else {
            // The static VIN is cleared before the VIN screen opens.
            App.carVin = null;
            carListScreen.startActivity(new Intent(carListScreen, ScreenVIN.class));
        }
    }
}
