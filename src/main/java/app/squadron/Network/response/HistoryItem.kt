/*
 * Models one history state decoded by Gson: type code, ISO timestamps, start and end addresses,
 * distance, average speed and track points. Helpers resolve the type, parse the timestamps and
 * flag zero coordinates.
 */
package app.squadron.Network.response

import app.squadron.util.AppUtils
import com.google.gson.annotations.SerializedName
import java.math.BigDecimal
import java.util.Date

data class HistoryItem(
    @SerializedName("state_id") val stateId: String,
    @SerializedName("state_type") val stateType: Int,
    @SerializedName("state_start_datetime") val startDate: String,
    @SerializedName("state_end_datetime") val endDate: String,
    @SerializedName("state_start_address") val startAddress: HistoryItemAddress,
    @SerializedName("state_end_address") val endAddress: HistoryItemAddress,
    @SerializedName("state_distance") val distance: Int,
    @SerializedName("state_speed_average") val averageSpeed: Int,
    val points: List<HistoryItemPoint>
) {
    /**
     * Scans StateType for the first entry whose code equals stateType. For example, 26 gives
     * PARKING, while an unlisted code such as 4 gives null rather than UNKNOWN.
     */
    val type: StateType?
        get() {
            for (type in StateType.values()) {
                if (type.type == stateType) {
                    return type
                }
            }
            return null
        }

    fun parseEndDate(): Date? = AppUtils.createIsoFormat().parse(endDate)

    fun parseStartDate(): Date? = AppUtils.createIsoFormat().parse(startDate)

    /**
     * compareTo ignores scale, so 0.00 counts as zero; a single zero coordinate is enough to call
     * the start empty.
     */
    fun isStartCoordsEmpty() : Boolean {
        return startAddress.latitude.compareTo(BigDecimal.ZERO) == 0  || startAddress.longitude.compareTo(BigDecimal.ZERO) == 0
    }

    fun isEndCoordsEmpty() : Boolean {
        return endAddress.latitude.compareTo(BigDecimal.ZERO) == 0  || endAddress.longitude.compareTo(BigDecimal.ZERO) == 0
    }

    enum class StateType(val type: Int) {
        ROUTE(3),
        PARKING(26),
        STOP(5),
        UNKNOWN(25),
    }
}
