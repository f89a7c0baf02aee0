/*
 * Last step of the policy-status poll: passes the given policy id on when the status is ok, and
 * otherwise throws MessageException with the best message it can find.
 */
package app.obrodex.flow

import app.squadron.Network.response.IRenessansGetPolicyStatusResponse
import app.squadron.Network.response.RenessansGetPolicyStatusResponse
import app.squadron.isuzu.R

class PolicyStatusErrorMapper(private val owner: PolicyStatusFlow<*, *>, private val policyId: String): io.reactivex.rxjava3.functions.Function<Any, Any> {

    override fun apply(value: Any): Any {

        val response = value as IRenessansGetPolicyStatusResponse

        if (response.success && response.data?.status == "ok")
        {
            return policyId
        }

        // Message priority: first the result message of a full status response, with each </br>
        // replaced by a line break; then the response's own message if it is not blank; then the
        // generic server-error string.
        val message = when
            {

                (response is RenessansGetPolicyStatusResponse) && !(response.data.result?.message.isNullOrBlank()) -> {

                    (response as RenessansGetPolicyStatusResponse).data.result!!.message!!.replace("</br>", "\n\r")
                }

                (response.message.isNotBlank()) -> {

                    response.message
                }

                else -> {

                    owner.api.getString(R.string.server_side_error)
                }
            }

        throw MessageException(message)
    }
}
