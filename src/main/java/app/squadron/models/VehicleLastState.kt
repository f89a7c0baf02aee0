/*
 * Gson fills isOnline from the JSON field is_online through SerializedName.
 */
package app.squadron.models

import com.google.gson.annotations.SerializedName

data class VehicleLastState(

    @SerializedName("is_online") val isOnline : Boolean

)
