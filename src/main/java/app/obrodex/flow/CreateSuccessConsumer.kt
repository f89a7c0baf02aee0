/*
 * Handles a parsed create response for CalculationsListFragment: error outcomes become dialogs,
 * and a successful one opens ApiHolder for the new policy.
 */
package app.obrodex.flow

import android.os.Bundle
import app.squadron.Network.request.RenessansCreateRequest
import app.squadron.Network.response.IRenessansCreateResponse
import app.squadron.Network.response.RenessansCreateErrorResponse
import app.squadron.Network.response.RenessansCreateResponse
import app.squadron.isuzu.R
import app.squadron.ui.obrodex.ObroDexScreen
import io.reactivex.rxjava3.functions.Consumer

class CreateSuccessConsumer(
    private val fragment: CalculationsListFragment,
    private val creationRequest: RenessansCreateRequest
) :
    Consumer<Any> {
    override fun accept(result: Any) {
        (result as IRenessansCreateResponse).run {
            when (this) {
                is RenessansCreateResponse -> {
                    // A success-shaped reply with success false shows the data message, or the
                    // top-level message when data has none.
                    if (!success) {
                        fragment.showErrorDialog(data.message ?: message)
                    } else {
                        (fragment.activity as? ObroDexScreen)?.run {
                            val policyId = data.policyId
                            val transaction = supportFragmentManager.beginTransaction()
                            val calculationRequest = calculateRequest!!
                            val createRequest = this.createRequest!!
                            val nextFragment = ApiHolder().apply {
                                // Keys and put methods match ApiHolder's lazy getters: parcelable
                                // for the calculation request, serializable for the creation
                                // request.
                                arguments = Bundle().apply {
                                    putString(ApiHolder.ARG_POLICY_ID, policyId)
                                    putParcelable(ApiHolder.ARG_CALCULATION_REQUEST, calculationRequest)
                                    putSerializable(ApiHolder.ARG_CREATION_REQUEST, createRequest)
                                }
                            }
                            transaction.replace(R.id.host_fragment, nextFragment)
                            transaction.addToBackStack("CalcList")
                            transaction.commit()
                        }
                    }
                }
                is RenessansCreateErrorResponse -> {
                    // Any response type other than these two matches no branch and is ignored.
                    fragment.showErrorDialog(message, creationRequest.toMap(true).toString())
                }
            }
        }
    }
}
