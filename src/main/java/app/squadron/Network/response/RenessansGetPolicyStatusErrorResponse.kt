/*
 * Error reply for policy status: data is @Transient, so Gson skips it both when parsing and when
 * writing JSON.
 */
package app.squadron.Network.response

import com.google.gson.annotations.SerializedName

data class RenessansGetPolicyStatusErrorResponse(
    @SerializedName("result") override val success: Boolean,
    @Transient override val data: RenessansPolicyStatusData? = null,
    override val message: String
) : IRenessansGetPolicyStatusResponse
