/*
 * Accepts only strings that are not null, empty or whitespace; instance is one shared copy.
 */
package app.obrodex.flow

import io.reactivex.rxjava3.functions.Predicate

internal class NonBlankPredicate : Predicate<String> {

    override fun test(string: String): Boolean {
        return !string.isNullOrBlank()
    }

    companion object {
        val instance = NonBlankPredicate()
    }
}
