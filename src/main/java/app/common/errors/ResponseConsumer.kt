package app.common.errors

import app.squadron.Network.response.DiagnosticsDetailsResponse

/**
 * The value is cast unchecked; any other type throws ClassCastException.
 */
class ResponseConsumer<T>(private val fragment: DiagnosticsDetailsFragment) : r.a.m.d.d<Any?> {
    override fun accept(t: Any?) {
        fragment.showReport(t as DiagnosticsDetailsResponse)
    }
}
