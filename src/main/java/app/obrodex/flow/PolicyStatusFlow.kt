package app.obrodex.flow

/**
 * Polls the policy status until it is ready or the time passes startTime.
 */
class PolicyStatusFlow<T, R>(

    val api: ApiHolder,
    val startTime: Long

) : io.reactivex.rxjava3.functions.Function<Any, io.reactivex.rxjava3.core.SingleSource<Any>> {

    override fun apply(value: Any): io.reactivex.rxjava3.core.SingleSource<Any> {

        val policyId = value as String

        // Resolves to the id handed in (the new calculation's) once the service reports the status
        // "ok" for the policy itself
        return api
            .jsonApi
            .getPolicyStatus(api.policyIdLazy.value, "YOUR_RENESSANS_API_KEY")
            .map(PolicyStatusParser.INSTANCE)
            .repeatWhen(AwaitResultB.INSTANCE)
            .takeUntil(PolicyStatusPendingFilter(this))
            .filter(PolicyStatusReadyFilter)
            .firstOrError()
            .map(PolicyStatusErrorMapper(this, policyId))


    }

}
