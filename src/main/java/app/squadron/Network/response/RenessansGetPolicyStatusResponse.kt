/*
 * Successful policy status reply with non-null data: it shares the policy status interface with
 * the error reply, and result maps to success.
 */
package app.squadron.Network.response

import com.google.gson.annotations.SerializedName

data class RenessansGetPolicyStatusResponse(
    @SerializedName("result") override val success: Boolean,
    override val data: RenessansPolicyStatusData,
    override val message: String
) : IRenessansGetPolicyStatusResponse
