/*
 * Holds the numeric marks of a report, each a BigDecimal read from the snake_case JSON key in its
 * SerializedName and zero by default.
 */
package app.squadron.Network.response

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

/**
 * With a default on every parameter, Kotlin adds a no-argument constructor, so a key missing from
 * the JSON leaves its field at BigDecimal.ZERO.
 */
data class BelvaDorReportResponseMarks(
    @SerializedName("incorrect_starts")
    val incorrectStarts: BigDecimal = BigDecimal.ZERO,
    @SerializedName("aggressive_accelerations")
    val aggressiveAccelerations: BigDecimal = BigDecimal.ZERO,
    @SerializedName("speed_over")
    val speedOver: BigDecimal = BigDecimal.ZERO,
    @SerializedName("cruising_speed")
    val cruisingSpeed: BigDecimal = BigDecimal.ZERO,
    @SerializedName("speed_average")
    val speedAverage: BigDecimal = BigDecimal.ZERO,
    @SerializedName("aggressive_braking")
    val aggressiveBraking: BigDecimal = BigDecimal.ZERO,
    @SerializedName("coasting")
    val coasting: BigDecimal = BigDecimal.ZERO,
    @SerializedName("aggressive_turns")
    val aggressiveTurns: BigDecimal = BigDecimal.ZERO,
    @SerializedName("barriers")
    val barriers: BigDecimal = BigDecimal.ZERO,
    @SerializedName("incorrect_engine_speed")
    val incorrectEngineSpeed: BigDecimal = BigDecimal.ZERO,
    @SerializedName("incorrect_transmission")
    val incorrectTransmission: BigDecimal = BigDecimal.ZERO
)
