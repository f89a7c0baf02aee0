/*
 * Accepts non-blank strings, and any string once the clock passes the timer's startTime.
 */
package app.obrodex.flow

import io.reactivex.rxjava3.functions.Predicate

internal class NonBlankOrExpiredPredicate(
        private val timer: CalculationResultFlow<*, *>) : Predicate<String> {

    override fun test(string: String): Boolean {
        return (!string.isNullOrBlank()) || System.currentTimeMillis() > timer.startTime
    }
}
