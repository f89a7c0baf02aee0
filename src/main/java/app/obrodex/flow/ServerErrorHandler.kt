package app.obrodex.flow

import app.squadron.isuzu.R
import r.a.m.d.d

class ServerErrorHandler<T>(private val presenter: ApiHolder): d<T> {
    override fun accept(t: T) {
        (t as Throwable)
        // Any error maps to one generic server-side toast; the throwable's content is never shown.
        ApiHolder.showToast(presenter, presenter.getString(R.string.server_side_error))
    }
}
