package app.obrodex.flow

/**
 * Polls the policy status until it is ready or the time passes startTime.
 */
class PolicyStatusFlow<T, R>(

    val api: ApiHolder,
    val startTime: Long

) : io.reactivex.rxjava3.functions.Function<Any, Any> {

    override fun apply(value: Any): Any {

        val policyId = value as String

        // Resolves to the policy id once the service reports the status "ok"
        return api
            .calculationApi
            .getPolicyStatus(policyId, "YOUR_RENESSANS_API_KEY")
            .map(PolicyStatusParser)
            .repeatWhen(PolicyStatusAwaitResult)
            .takeUntil(PolicyStatusPendingFilter(this))
            .filter(PolicyStatusReadyFilter)
            .firstOrError()
            .map(PolicyStatusErrorMapper(this, policyId))


    }

}
