/*
 * Toasts the server-side error string through the holder's context for any throwable, without
 * logging or reading it.
 */
package app.obrodex.flow

import app.squadron.isuzu.R
import app.squadron.util.AppUtils
import io.reactivex.rxjava3.functions.Consumer

class ServerErrorHandler<T>(private val presenter: ApiHolder): Consumer<T> {
    override fun accept(t: T) {
        (t as Throwable)
        AppUtils.showToast(presenter.context, presenter.getString(R.string.server_side_error))
    }
}
