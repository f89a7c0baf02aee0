/*
 * Shows the server-side error through the fragment's showMessage, not a toast, for any throwable.
 */
package app.obrodex.flow

import app.squadron.isuzu.R
import io.reactivex.rxjava3.functions.Consumer

class ServerErrorShower<T>(private val fragment: ObroDexFormFragment): Consumer<T> {
    override fun accept(t: T) {
        t as Throwable
        fragment.showMessage(fragment.getString(R.string.server_side_error))
    }
}
