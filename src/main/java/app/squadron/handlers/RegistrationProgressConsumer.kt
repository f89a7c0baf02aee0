/*
 * Rx Consumer that casts the value it receives to Disposable and makes the registration final
 * screen's progress bar visible. The disposable itself is not kept.
 */
package app.squadron.handlers

import android.view.View
import android.widget.ProgressBar

import app.squadron.isuzu.R
import app.squadron.ui.RegistrationFinalScreen

import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Consumer

/**
 * показывает индикатор загрузки при подписке на запрос
 */
class RegistrationProgressConsumer<T> (
    val finalScreen: RegistrationFinalScreen
) :
    Consumer<T> {
    override fun accept(obj: T) {
        (obj as Disposable)
        val esagoVerifierProgressBar =
            finalScreen.findViewById<ProgressBar>(R.id.progress_bar)
        esagoVerifierProgressBar.visibility = View.VISIBLE
    }

}
