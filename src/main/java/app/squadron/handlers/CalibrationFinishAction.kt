/*
 * Marks calibration as finished for the current vehicle by saving true under a key built from
 * App.vehicleId, then closes the owner's screen.
 */
package app.squadron.handlers

import app.database.SharedPrefsStorage
import app.database.SettingsManager
import app.squadron.App
import app.squadron.ui.CalibrationScreen.CalibrationStatusOwner

class CalibrationFinishAction (val owner: CalibrationStatusOwner) : () -> Unit {

    override fun invoke() {
        val settings = SettingsManager(SharedPrefsStorage(App.getAppContext()))
        settings.storage.saveBoolean(true, "CAR_KALIBRATION_STATUS_${App.vehicleId}")
        owner.screen.finish()
    }
}
