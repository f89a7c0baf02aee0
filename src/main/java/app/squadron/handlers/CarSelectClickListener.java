/*
 * When a car row is tapped, copies that car's identity into the App-wide static fields and opens
 * the tabs screen with its readings as intent extras. The row's data is taken from the car list
 * screen's carItems at the holder's adapter position, so the holder's adapter screen must be a
 * CarListScreen.
 */
package app.squadron.handlers;

import app.squadron.App;
import app.crypto.StringUtils;
import app.squadron.ui.CarListItem;
import app.squadron.ui.CarListScreen;
import app.squadron.ui.TabsScreen;

import android.content.Intent;
import android.view.View;

public final class CarSelectClickListener implements View.OnClickListener {
    public final CarListAdapter.CarViewHolder holder;
    public final View itemView;

    public CarSelectClickListener(CarListAdapter.CarViewHolder carListViewHolder, View view) {
        this.holder = carListViewHolder;
        this.itemView = view;
    }

    @Override
    public final void onClick(View view) {
        CarListScreen carListScreen = (CarListScreen) this.holder.adapter.screen;
        // The adapter position indexes carItems directly, so the adapter must list the cars in the
        // same order as carItems.
        int adapterPosition = this.holder.getAdapterPosition();
        CarListItem carListItem = carListScreen.carItems.get(adapterPosition);
        // These statics are overwritten on every tap, before the intent is built.
        App.carName = carListItem.carName;
        App.carModel = carListItem.carModel;
        App.carPlate = carListItem.carNumber;
        App.vehicleId = carListItem.vehicleID;
        App.carType = carListItem.carType;
        App.carVin = carListItem.vehicleVIN;
        Intent intent = new Intent(carListScreen, TabsScreen.class);
        // The three status flags and the heater flag are always put, whatever their value.
        intent.putExtra("needControl", carListItem.needControls);
        intent.putExtra("isOnline", carListItem.isOnline);
        intent.putExtra("isOnRoute", carListItem.isOnRoute);
        // A reading equal to zero is not put, so for such a value the extra is absent rather than
        // zero; the same holds for fuel rate, maximum litres and voltage below.
        double litres = carListItem.litres;
        if (litres != 0.0d) {
            intent.putExtra("carLitres", litres);
        }
        double fuelRate = carListItem.fuelRate;
        if (fuelRate != 0.0d) {
            intent.putExtra("fuelRate", fuelRate);
        }
        int maxValueLitres = carListItem.maxValueLitres;
        if (maxValueLitres != 0) {
            intent.putExtra("carLitresMax", maxValueLitres);
        }
        double voltage = carListItem.voltage;
        if (voltage != 0.0d) {
            intent.putExtra("carVoltage", voltage);
        }
        double temperature = carListItem.temperature;
        // Both -40 and 0 count as no reading and are left out: a value of 21.5 is passed, -40.0
        // and 0.0 are not. The cabin temperature below follows the same rule.
        if (temperature != -40.0d && temperature != 0.0d) {
            intent.putExtra("carTemperature", carListItem.temperature);
        }
        double cabinTemperature = carListItem.cabinTemperature;
        if (cabinTemperature != -40.0d && cabinTemperature != 0.0d) {
            intent.putExtra("cabinTemperature", carListItem.cabinTemperature);
        }
        // The last data date is passed only when it is neither null nor empty.
        if (!StringUtils.isNullOrEmpty(carListItem.lastDataDate)) {
            intent.putExtra("carLastDataDate", carListItem.lastDataDate);
        }
        intent.putExtra("EXTRA_HAS_ENGINE_HEATER", carListItem.hasEngineHeater);
        carListScreen.startActivity(intent);
    }
}
