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
        return io.reactivex.rxjava3.internal.operators.flowable.FlowableMap(calculation, CalculationResponseParser(calculationId))
            .takeUntil(NonBlankOrExpiredPredicate(this))
            .filter(NonBlankPredicate.instance)
            .firstOrError()
    }
}
