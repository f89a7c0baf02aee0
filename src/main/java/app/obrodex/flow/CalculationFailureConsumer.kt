/*
 * On any Rx error, shows the owner's server-error dialog and passes the request's map form as a
 * second argument, whatever the error was.
 */
package app.obrodex.flow

import app.squadron.Network.request.RenessansCalculateRequest
import app.squadron.isuzu.R

class CalculationFailureConsumer(private val owner: CalculationsListFragment, private val request: RenessansCalculateRequest) : io.reactivex.rxjava3.functions.Consumer<Throwable> {

    override fun accept(error: Throwable?) {

        owner.showErrorDialog(owner.getString(R.string.server_side_error), request.toMap().toString())
    }
}
