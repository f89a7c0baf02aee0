/*
 * Name and value pair read by Gson from the jsonVarName and attrValue keys.
 */
package app.squadron.Network.response

import com.google.gson.annotations.SerializedName

data class CarResponseOption(
    @SerializedName("jsonVarName")
    val name: String = "",

    @SerializedName("attrValue")
    val value: String = ""
)
