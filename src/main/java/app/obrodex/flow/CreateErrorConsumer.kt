/*
 * Error handler for the create request: whatever the throwable, it shows the generic server-side
 * error text, with the creation request's toMap(true) output as the dialog's detail.
 */
package app.obrodex.flow

import app.squadron.Network.request.RenessansCreateRequest
import app.squadron.isuzu.R
import io.reactivex.rxjava3.functions.Consumer

class CreateErrorConsumer(
    private val fragment: CalculationsListFragment,
    private val creationRequest: RenessansCreateRequest
) : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        fragment.showErrorDialog(
            fragment.getString(R.string.server_side_error),
            creationRequest.toMap(true).toString()
        )
    }
}
