/*
 * Last step of the policy poll: a failed reply, or one whose status is not the literal required
 * here, becomes a MessageException; otherwise the policy id is emitted.
 */
package app.obrodex.flow

import app.squadron.Network.response.RenessansPolicyInfoResponse
import app.squadron.isuzu.R
import io.reactivex.rxjava3.functions.Function
import java.util.Locale

class PolicyErrorMapper(private val pollMapper: PolicyPollMapper, private val policyId: String) :
    Function<RenessansPolicyInfoResponse, Any> {
    override fun apply(data: RenessansPolicyInfoResponse): Any {
        if (!data.success || data.data.result.status != "Согласован") {
            val message = data.message
            // A bare "ok" message in any letter case is replaced by the generic server-side error
            // text. For example, success true, status unmatched and message "OK" fail with that
            // generic text.
            throw MessageException(
                    when (message.toLowerCase(Locale.getDefault())) {
                            "ok" -> pollMapper.fragment.run { getString(R.string.server_side_error) }
                                else -> data.message
                        }
            )
        }
        return policyId
    }
}
