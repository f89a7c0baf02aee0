/*
 * Disposes any earlier polling subscription and sets the deadline 305 seconds ahead. It then polls
 * the connection status for App.vehicleId on the io scheduler, repeating through RepeatDelayMapper
 * until ConnectionPredicate stops it.
 */
package app.squadron.handlers

import app.squadron.App
import app.squadron.ui.CarAddingVinSuccessScreen
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.Action
import io.reactivex.rxjava3.functions.Function
import org.reactivestreams.Publisher

class WakeUpTask(private val screen: CarAddingVinSuccessScreen):Action{
    override fun run() {
        // Disposing first keeps only one poll running when the task runs again.
        screen.disposable.dispose()
        screen.startTime = System.currentTimeMillis() + 305_000
        screen.disposable = screen.retrofitServices.getConnectionStatus(App.vehicleId)
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .repeatWhen(RepeatDelayMapper.INSTANCE as Function<Flowable<Any>, Publisher<*>>)
                .takeUntil(ConnectionPredicate(screen))
                .filter(ConnectedStatusFilter.INSTANCE)
                .firstOrError()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(VinSuccessAcceptor<Any>(screen), ConnectionErrorHandler<Any>(screen))
    }

}
