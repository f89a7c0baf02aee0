/*
 * Holds the state that QueueCommandTask instances share for one queue: pending commands, the
 * running check and the polling API service.
 */
package app.sync

import app.squadron.api.ApiClient
import app.squadron.api.ApiService
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.internal.disposables.EmptyDisposable

class CommandQueue(@JvmField val callback: Listener) {
    interface Listener

    val disposables = CompositeDisposable()
    /**
     * An empty disposable reports itself disposed, so the first queued command can start a check.
     */
    var checkCommandDisposable: Disposable = EmptyDisposable.INSTANCE

    @JvmField val pendingCommands: MutableSet<String> = LinkedHashSet<String>()
    val service: ApiService = ApiClient.getRetrofit(0, token = true, json = true).create(ApiService::class.java)

    fun clearAll() {
        pendingCommands.clear()
        disposables.clear()
    }
}
