/*
 * Turns a KBM response into screen state: a response marked calculated yields a cost and a
 * prepayment pushed to the screen's state subject, and anything else shows the screen's error.
 */
package app.jalviro.callbacks

import app.squadron.Network.response.JalviroKBMResponse
import app.squadron.analytics.AnalyticsLogger
import app.squadron.analytics.RemoteCommandStatus
import app.squadron.ui.jalviro.JalviroFormData
import app.squadron.ui.jalviro.JalviroScreen
import io.reactivex.rxjava3.functions.Consumer

class CalculationResultConsumer<T>(val screen: JalviroScreen, val basePrice: Double, val formData: JalviroFormData) : Consumer<T> {
    override fun accept(o: T) {
        val response = o as JalviroKBMResponse
        if (response.calculated == "1") {
            val kbm = response.kbm!!.toDouble()
            // Above 1 the excess is divided by 1.05, and at or below 1 the shortfall is divided by
            // 1.1. With basePrice 1000, kbm 1.21 gives 1200 and kbm 0.89 gives 900.
            val cost = if (kbm > 1) basePrice * (1 + (kbm - 1) / 1.05) else basePrice * (1 - (1 - kbm) / 1.1)
            AnalyticsLogger.logEvent(RemoteCommandStatus.JALVIRO_KBM)
            // The car type with ordinal 2 takes a prepayment of 10000, every other one 5000
            screen.stateSubject.onNext(JalviroState.StateCalculated(cost, if (formData.carType?.ordinal == 2) 10000 else 5000))
        } else {
            screen.showError()
        }
    }

}
