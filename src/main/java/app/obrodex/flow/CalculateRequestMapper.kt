package app.obrodex.flow

import app.squadron.Network.request.RenessansCalculateRequest
import r.a.m.d.e_2

class CalculateRequestMapper<T, R>(private val presenter: ApiHolder): e_2<T, R> {
    override fun apply(t: T): R {
        // Reads the current request when applied, not when the mapper is built; the result is cast
        // unchecked to R.
        return presenter.calculationApi.calculate(
            (presenter.calculateRequest.value as RenessansCalculateRequest).toMap()
        ).e(CalculationIdExtractor) as R
    }
}
