/*
 * Request body with a car's plate and STS numbers, serialized under snake_case keys.
 */
package app.squadron.Network.request

import com.google.gson.annotations.SerializedName

data class SaveCarInfoRequest(
    @SerializedName("plate_number") var plateNumber: String? = null,
    @SerializedName("sts_number") var stsNumer: String? = null
)
