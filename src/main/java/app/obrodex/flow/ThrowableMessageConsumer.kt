/*
 * Shows the error's own message on the preview fragment, or the generic server-error text when it
 * has none.
 */
package app.obrodex.flow

import app.squadron.isuzu.R

class ThrowableMessageConsumer(private val owner: PolicyPreviewFragment) : io.reactivex.rxjava3.functions.Consumer<Throwable> {

    override fun accept(error: Throwable) {

        val message = error.message ?: owner.getString(R.string.server_side_error)
        owner.showMessage(message)
    }
}
