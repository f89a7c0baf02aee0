/*
 * Logs the throwable's stack trace and toasts a message: a MessageException's own text, or the
 * server-side error string for any other throwable or a null message.
 */
package app.obrodex.flow

import app.squadron.isuzu.R
import app.squadron.util.AppUtils
import io.reactivex.rxjava3.functions.Consumer

class ErrorMessageHandler<T>(private val presenter: ApiHolder): Consumer<T> {
    override fun accept(t: T) {
        t as Throwable
        t.printStackTrace()
        val message =
            if (t is MessageException) {
                t.message ?: presenter.getString(R.string.server_side_error)
            } else {
                presenter.getString(R.string.server_side_error)
            }

        AppUtils.showToast(presenter.context, message)
    }
}
