/*
 * Final success step of the policy-check chain: the emitted policy id from PolicyErrorMapper opens
 * PolicyPreviewFragment in ObroDexScreen's host container, on the back stack under PolicyCheck.
 */
package app.obrodex.flow

import android.os.Bundle
import app.squadron.isuzu.R
import app.squadron.ui.obrodex.ObroDexScreen
import io.reactivex.rxjava3.functions.Consumer

class PolicyCheckNavigator(private val fragment: ApiHolder) : Consumer<Any> {
    override fun accept(result: Any) {
        val newPolicyId = result as String
        (fragment.activity as? ObroDexScreen)?.run {
            val transaction = supportFragmentManager.beginTransaction()
            val nextFragment = PolicyPreviewFragment().apply {
                // The literal key equals ApiHolder.ARG_POLICY_ID.
                arguments = Bundle().apply { putString("arg_policy_id", newPolicyId) }
            }
            transaction.replace(R.id.host_fragment, nextFragment)
            transaction.addToBackStack("PolicyCheck")
            transaction.commit()
        }
    }
}
