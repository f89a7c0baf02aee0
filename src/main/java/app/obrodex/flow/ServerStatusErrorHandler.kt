/*
 * Used as a flatMap step. A blank id, such as "" or " ", yields an error Single carrying the
 * holder's server_side_error text. The input is cast to String, so any other type throws
 * ClassCastException.
 */
package app.obrodex.flow

import app.squadron.isuzu.R
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleSource
import io.reactivex.rxjava3.functions.Function

/**
 * Passes the id that the status step resolved to on to the next step; a blank id ends the chain
 * with the generic server-side error.
 */
class ServerStatusErrorHandler(private val holder: ApiHolder) : Function<Any, SingleSource<Any>> {
    override fun apply(id: Any): SingleSource<Any> =
        if ((id as String).isBlank()) {
            Single.error(MessageException(holder.getString(R.string.server_side_error)))
        } else {
            Single.just(id)
        }
}
