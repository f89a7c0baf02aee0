/*
 * Turns an Rx error from the calculation list's flow into a dialog on the owning fragment, picking
 * the text by the kind of error.
 */
package app.obrodex.flow

import app.squadron.isuzu.R
import java.util.NoSuchElementException

class CalculationErrorConsumer(private val owner: CalculationsListFragment) : io.reactivex.rxjava3.functions.Consumer<Throwable> {

    override fun accept(error: Throwable?) {

        // A NoSuchElementException gets the timeout text; any other error, or a null one, gets the
        // server-error text.
        val message = if (error is NoSuchElementException)
        {

            owner.getString(R.string.car_main_timeout)
        }
        else
        {

            owner.getString(R.string.server_side_error)
        }

        owner.showErrorDialog(message)
    }
}
