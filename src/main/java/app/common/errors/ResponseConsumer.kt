/*
 * Passes the request's success value to showReport, cast to DiagnosticsDetailsResponse, so a value
 * of any other type throws here.
 */
package app.common.errors

import app.squadron.Network.response.DiagnosticsDetailsResponse

class ResponseConsumer<T>(private val fragment: DiagnosticsDetailsFragment) : io.reactivex.rxjava3.functions.Consumer<Any?> {
    override fun accept(t: Any?) {
        fragment.showReport(t as DiagnosticsDetailsResponse)
    }
}
