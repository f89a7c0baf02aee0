/*
 * Stop condition for PolicyPollMapper's polling: it returns true once the status differs from the
 * literal checked here or the shared deadline has passed.
 */
package app.obrodex.flow

import app.squadron.Network.response.RenessansPolicyInfoResponse
import io.reactivex.rxjava3.functions.Predicate

class CalculationTimeoutFilter(private val pollMapper: PolicyPollMapper) : Predicate<RenessansPolicyInfoResponse> {
    override fun test(response: RenessansPolicyInfoResponse): Boolean =
        response.data.result.status != "Расчет" || System.currentTimeMillis() > pollMapper.deadline
}
