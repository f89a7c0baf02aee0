/*
 * For the new policy id, polls policy info through the fragment's jsonApi until
 * CalculationTimeoutFilter says stop, keeps the first reply passing PolicyInfoReadyFilter, and
 * maps it through PolicyErrorMapper.
 */
package app.obrodex.flow

import io.reactivex.rxjava3.core.SingleSource
import io.reactivex.rxjava3.functions.Function

/**
 * deadline is read by CalculationTimeoutFilter; fragment supplies PolicyErrorMapper's strings.
 */
class PolicyPollMapper(val fragment: ApiHolder, val deadline: Long) :
    Function<String, SingleSource<Any>> {
    override fun apply(newPolicyId: String): SingleSource<Any> =
        fragment.jsonApi.getPolicyInfo(newPolicyId, ApiHolder.API_KEY).repeatWhen(AwaitResultC.INSTANCE).takeUntil(CalculationTimeoutFilter(
            this
        ))
            .filter(PolicyInfoReadyFilter).firstOrError().map(
                PolicyErrorMapper(
                    this,
                    newPolicyId
                )
            )
}
