/*
 * Consumes a marks-and-models response: an unsuccessful one shows the server error message, a
 * successful one stores its data on the fragment and refreshes the picker.
 */
package app.obrodex.flow

import app.squadron.Network.response.RenessansCarMarksAndModelsResponse
import app.squadron.isuzu.R
import io.reactivex.rxjava3.functions.Consumer

class CarModelsResponseHandler<T>(private val fragment: ObroDexFormFragment): Consumer<T> {
    override fun accept(t: T) {
        t as RenessansCarMarksAndModelsResponse
        if (!t.success) {
            fragment.showMessage(fragment.getString(R.string.server_side_error))
        } else {
            fragment.carMarks = t.data
            fragment.updateMarkAndModelPicker()
        }
    }
}
