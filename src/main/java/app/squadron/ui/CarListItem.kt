/*
 * Holds one vehicle's state for a car list: identity strings, status flags, gauge readings with
 * their min/max ranges, and dates, all as mutable fields that Java code can reach directly. Items
 * extend CarListEntry and are Serializable, and the body type is worked out from carModel each
 * time it is read.
 */
package app.squadron.ui

import app.squadron.dialogs.CarListEntry
import app.squadron.dialogs.CarTypes
import java.io.Serializable
import java.util.Date

/**
 * Default temperatures of -40.0 lie below the default 0..100 temperature range. The default ranges
 * are 0..100 for litres and 9..15 for voltage.
 */
data class CarListItem(
    @JvmField
    var carModel: String? = null,
    @JvmField
    var carName: String? = null,
    @JvmField
    var manufacturer: String? = null,
    @JvmField
    var model: String? = null,
    @JvmField
    var carNumber: String? = null,
    @JvmField
    var vehicleID: String? = null,
    @JvmField
    var vehicleVIN: String? = null,
    @JvmField
    var lastDataDate: String? = null,

    @JvmField
    var isOnline: Boolean = false,
    @JvmField
    var isOnRoute: Boolean = false,
    @JvmField
    var needControls: Boolean = false,
    @JvmField
    var isAddNew: Boolean = false,
    @JvmField
    var isPoll: Boolean = false,
    @JvmField
    var isEndAudit: Boolean = false,

    @JvmField
    var isExpectedCar: Boolean = false,
    @JvmField
    var indicatorMil: Boolean = false,
    @JvmField
    var hasEngineHeater: Boolean = false,

    @JvmField
    var litres: Double = 0.0,
    @JvmField
    var voltage: Double = 0.0,

    @JvmField
    var temperature: Double = -40.0,
    @JvmField
    var cabinTemperature: Double = -40.0,

    @JvmField
    var dtcCount: Int = 0,

    @JvmField
    var minValueLitres: Int = 0,
    @JvmField
    var maxValueLitres: Int = 100,
    @JvmField
    var minValueVoltage: Int = 9,
    @JvmField
    var maxValueVoltage: Int = 15,
    @JvmField
    var minValueTemperature: Int = 0,
    @JvmField
    var maxValueTemperature: Int = 100,

    @JvmField
    var isReloading: Boolean = false,

    @JvmField
    var tcuActivationDate: Date? = null,

    @JvmField
    var fuelRate: Double = 0.0
) : CarListEntry(), Serializable {

    // Every other field keeps its default.
    constructor(vehicleID: String?) : this() {
        this.vehicleID = vehicleID
    }

    // This has no backing field, so it is not serialized or compared by equals, and it changes
    // whenever carModel changes.
    val uazModel: CarTypes.UazBody
        get() = CarTypes.getUazBody(carModel)
}
