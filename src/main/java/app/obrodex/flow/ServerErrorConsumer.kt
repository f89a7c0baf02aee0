/*
 * Shows the generic server-error message on the preview fragment for any error, ignoring the error
 * itself.
 */
package app.obrodex.flow

import app.squadron.isuzu.R

class ServerErrorConsumer(private val owner: PolicyPreviewFragment) : io.reactivex.rxjava3.functions.Consumer<Throwable> {

    override fun accept(error: Throwable?) {

        val message: String = owner.getString(R.string.server_side_error)
        owner.showMessage(message)
    }

}
