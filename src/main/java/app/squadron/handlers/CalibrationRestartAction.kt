/*
 * A callable action that asks the owner's screen to restart calibration when invoked.
 */
package app.squadron.handlers

import app.squadron.ui.CalibrationScreen.CalibrationRestartOwner

class CalibrationRestartAction (val owner: CalibrationRestartOwner) : () -> Unit {

    override fun invoke() {
        owner.screen.restartCalibration()
    }
}
