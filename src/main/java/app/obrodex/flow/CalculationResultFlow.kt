package app.obrodex.flow

/**
 * Fetches a calculation by id and waits until it is non-blank or the deadline passes.
 */
class CalculationResultFlow<T, R>(

    val api: ApiHolder,
    val startTime: Long

) : r.a.m.d.e_2<Any, Any> {

    override fun apply(value: Any): Any {

        val calculationId = value as String

        val calculation = api
            .calculationApi
            .getCalculationResult(calculationId, "YOUR_RENESSANS_API_KEY")
            .g(CalculationAwaitResult)

        // The first filter stops waiting at startTime; the second then drops blank results.
        return r.a.m.e.e.b.f(calculation, CalculationResponseParser(calculationId))
            .k(NonBlankOrExpiredPredicate(this))
            .g(NonBlankPredicate)
            .h()
    }
}
