package app.obrodex.flow

/**
 * Fetches a calculation by id and waits until it is non-blank or the deadline passes.
 */
class CalculationResultFlow<T, R>(

    val api: ApiHolder,
    val startTime: Long

) : io.reactivex.rxjava3.functions.Function<Any, io.reactivex.rxjava3.core.SingleSource<String>> {

    override fun apply(value: Any): io.reactivex.rxjava3.core.SingleSource<String> {

        val calculationId = value as String

        val calculation = api
            .jsonApi
            .getCalculationResult(calculationId, "YOUR_RENESSANS_API_KEY")
            .repeatWhen(AwaitResultA.INSTANCE)

        // The first filter stops waiting at startTime; the second then drops blank results.
        // Once the calculation is done the policy's id goes on: the next step polls the policy.
        return io.reactivex.rxjava3.internal.operators.flowable.FlowableMap(calculation, CalculationResponseParser(api.policyIdLazy.value))
            .takeUntil(NonBlankOrExpiredPredicate(this))
            .filter(NonBlankPredicate.instance)
            .firstOrError()
    }
}
