/*
 * Stop condition for the status poll: true once the result status is not wait, with missing data
 * or result counting as not wait, or once the clock passes the owner's startTime.
 */
package app.obrodex.flow

import app.squadron.Network.response.IRenessansGetPolicyStatusResponse

class PolicyStatusPendingFilter(private val owner: PolicyStatusFlow<*, *>): io.reactivex.rxjava3.functions.Predicate<Any> {

    override fun test(value: Any): Boolean {

        val result = ((value as IRenessansGetPolicyStatusResponse).data?.result?.status != "wait") || (System.currentTimeMillis() > owner.startTime)

        return result
    }
}
