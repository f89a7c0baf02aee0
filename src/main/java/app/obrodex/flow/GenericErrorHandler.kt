/*
 * Shows the generic error message on the fragment for any throwable, without reading its contents.
 */
package app.obrodex.flow

import app.squadron.isuzu.R
import io.reactivex.rxjava3.functions.Consumer

class GenericErrorHandler<T>(private val fragment: ObroDexFormFragment): Consumer<T> {
    override fun accept(t: T) {
        (t as Throwable)
        fragment.showMessage(fragment.getString(R.string.something_gone_wrong))
    }
}
