/*
 * Keeps only status responses whose result status is not wait; a missing data or result also
 * passes.
 */
package app.obrodex.flow

import app.squadron.Network.response.IRenessansGetPolicyStatusResponse

object PolicyStatusReadyFilter : io.reactivex.rxjava3.functions.Predicate<Any> {

    override fun test(value: Any): Boolean {

        val result = ((value as IRenessansGetPolicyStatusResponse).data?.result?.status != "wait")

        return result
    }
}
