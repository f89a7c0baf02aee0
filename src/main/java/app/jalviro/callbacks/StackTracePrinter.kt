/*
 * An Rx error consumer that prints the stack trace of each Throwable it receives.
 */
package app.jalviro.callbacks

import io.reactivex.rxjava3.functions.Consumer

object StackTracePrinter : Consumer<Any> {
    override fun accept(it: Any) {
        (it as Throwable).printStackTrace()
    }

}
