/*
 * Receives a loaded history list and passes it, cast to HistoryItem entries, to
 * HistoryFragment.applyLoadedItems under the key it was created with.
 */
package app.belvador.report

import io.reactivex.rxjava3.functions.Consumer

internal class ReportListCallback constructor(private val controller: HistoryFragment, private val key: String) :
    Consumer<List<Any?>> {
    override fun accept(response: List<Any?>) {
        controller.applyLoadedItems(key, response as List<app.squadron.Network.response.HistoryItem>)
    }
}
