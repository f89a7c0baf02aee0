package app.obrodex.flow

import io.reactivex.rxjava3.functions.Function

class PolicyPollMapper(val fragment: ApiHolder, val deadline: Long) :
    Function<String, Any> {
    /**
     * CalculationTimeoutFilter, PolicyStatusReadyFilter and PolicyErrorMapper all share this
     * mapper's deadline.
     */
    override fun apply(newPolicyId: String): Any =
        fragment.jsonApi.getPolicyInfo(newPolicyId, ApiHolder.API_KEY).repeatWhen(AwaitResultC).takeUntil(CalculationTimeoutFilter(
            this
        ))
            .filter(PolicyStatusReadyFilter).firstOrError().map(
                PolicyErrorMapper(
                    this,
                    newPolicyId
                )
            )
}
