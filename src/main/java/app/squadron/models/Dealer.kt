/*
 * Describes a dealer read from JSON, with distance and isOpened left mutable for the caller to
 * fill.
 */
package app.squadron.models

import com.google.gson.annotations.SerializedName

data class Dealer(
    @SerializedName("Id") val id: String,
    val name: String,
    val address: String,
    val phone: String,
    val site: String,
    val services: List<String>,
    val latitude: String,
    val longitude: String,
    val brands: List<String>,
    var distance: Double = 0.0,
    var isOpened: Boolean = false) {

    /**
     * Parsed on each access; a non-numeric coordinate throws NumberFormatException.
     */
    val lat: Double get() = latitude.toDouble()
    val lng: Double get() = longitude.toDouble()

}
