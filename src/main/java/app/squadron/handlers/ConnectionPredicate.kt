/*
 * Polling stop test that returns true once the status reports connected, or once the current time
 * in milliseconds passes screen.startTime. screen.startTime is read on every call.
 */
package app.squadron.handlers

import app.squadron.Network.response.ConnectionStatus
import app.squadron.ui.CarAddingVinSuccessScreen
import io.reactivex.rxjava3.functions.Predicate

/**
 * Ends the wake-up status polling once the car is connected or the screen's deadline has passed.
 */
class ConnectionPredicate(private val screen: CarAddingVinSuccessScreen) : Predicate<ConnectionStatus> {
    override fun test(status: ConnectionStatus): Boolean =
        status.isConnected || System.currentTimeMillis() > screen.startTime
}
