/*
 * Sends an address suggestion request for each typed query while the autocomplete field has no
 * selected item. Replies go to SuggestionFilter for the field and errors to GenericErrorHandler.
 * The fragment's emptyDisposable holds the latest request, so each new query cancels the previous
 * one.
 */
package app.obrodex.flow

import app.squadron.Network.request.DadataSuggestionsRequest
import app.squadron.ui.obrodex.widgets.ObroDexAutocompleteField
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.schedulers.Schedulers

class SuggestionsConsumer(
        private val field: ObroDexAutocompleteField,
        private val fragment: ObroDexFormFragment) : Consumer<String> {

    override fun accept(query: String) {
        val bounds = field.getBounds()

        // Once an item is chosen, typing sends nothing.
        if (field.selectedItem == null) {
            fragment.emptyDisposable.dispose()

            // The field's bounds are passed as both bound arguments.
            val requestBody = DadataSuggestionsRequest(query, bounds, bounds)
            val disposable = fragment.dadataApi
                    .suggestAddress(requestBody)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(SuggestionFilter<Any>(field),
                            GenericErrorHandler(fragment))

            fragment.compositeDisposable.add(disposable)
            fragment.emptyDisposable = disposable
        }
    }
}
