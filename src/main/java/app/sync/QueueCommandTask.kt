/*
 * Adds a command to the queue when run and, if no check is running, polls the connection status of
 * the oldest pending command. Each check, when it ends, starts the next, so commands are checked
 * one at a time in insertion order.
 */
package app.sync

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.functions.Action
import io.reactivex.rxjava3.schedulers.Schedulers

class QueueCommandTask(val queue: CommandQueue, val command: String) : Action {
    override fun run() {
        // A command that is already pending is not added twice, because the set ignores
        // duplicates.
        queue.pendingCommands.add(command)
        startNextCheck()
    }

    private fun startNextCheck() {
        val disposable = queue.checkCommandDisposable

        // only start a new check when no other one is running
        if (disposable.isDisposed && queue.pendingCommands.isNotEmpty()) {
            val nextTask = queue.pendingCommands.first()
            // The polling window is 5 × 61 × 1000 = 305,000 ms.
            val finishTime = System.currentTimeMillis() + (5 * 61 * 1000)

            // The status is polled repeatedly until finishTime; if no status passes the connected
            // filter by then, firstOrError sends NoSuchElementException to the failure consumer,
            // and either way doAfterTerminate starts the next check.
            val checkDisposable = queue.service.getConnectionStatus(nextTask)
                .subscribeOn(Schedulers.io())
                .repeatWhen(RepeatDelayMapper.instance as io.reactivex.rxjava3.functions.Function<io.reactivex.rxjava3.core.Flowable<Any>, org.reactivestreams.Publisher<*>>)
                .takeUntil(TimeoutPredicate<Any>(finishTime))
                .filter(ConnectedPredicate.instance)
                .firstOrError()
                .observeOn(AndroidSchedulers.mainThread())
                .doAfterTerminate { startNextCheck() }
                .doFinally(RemoveTask(queue, nextTask))
                .subscribe(WakeUpSuccessConsumer<Any>(queue, nextTask), WakeUpFailureConsumer<Any>(queue, nextTask))

            queue.disposables.add(checkDisposable)
            queue.checkCommandDisposable = checkDisposable
        }
    }
}
