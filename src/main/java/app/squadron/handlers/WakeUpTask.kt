package app.squadron.handlers

import app.squadron.App
import app.squadron.ui.CarAddingVinSuccessScreen
import r.a.m.a.a.b
import r.a.m.d.a_2

class WakeUpTask(private val screen: CarAddingVinSuccessScreen):a_2{
    override fun run() {
        // The previous subscription is disposed first, so a repeated wake-up never leaves two
        // status polls running.
        screen.disposable.d()
        // The deadline is set 305 000 ms, about five minutes, after the request starts.
        screen.startTime = System.currentTimeMillis() + 305_000
        screen.disposable = screen.retrofitServices.getConnectionStatus(App.userId)
                .j(r.a.m.h.a_2.b_3)
                .g(TimeoutMapper)
                .k(ConnectionPredicate(screen))
                .g(ConnectedStatusFilter)
                .h()
                .f(b.a())
                .h(VinSuccessAcceptor(screen), ConnectionErrorHandler(screen))
    }

}
