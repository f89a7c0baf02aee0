/*
 * Ignores its input value; each item becomes a calculate call built from the holder's lazy request
 * map, then mapped through CalculationIdExtractor.
 */
package app.obrodex.flow

import app.squadron.Network.request.RenessansCalculateRequest
import io.reactivex.rxjava3.functions.Function

class CalculateRequestMapper<T, R>(private val presenter: ApiHolder): Function<T, R> {
    override fun apply(t: T): R {
        return presenter.jsonApi.calculate(
            (presenter.calculationRequestLazy.value as RenessansCalculateRequest).toMap()
        ).map(CalculationIdExtractor.INSTANCE) as R
    }
}
