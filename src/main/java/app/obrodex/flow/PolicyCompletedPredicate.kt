package app.obrodex.flow

import app.squadron.Network.response.RenessansPolicyInfoResponse
import r.a.m.d.f

// Passes once segmentation is done or the deadline has expired
class PolicyCompletedPredicate<T>(private val deadlineMillis: Long): f<T> {
    /**
     * Passes either on the segmentation status or once the wall clock is past deadlineMillis,
     * whichever comes first.
     */
    override fun test(t: T): Boolean {
        return (t as RenessansPolicyInfoResponse).data.result.status == "Сегментация пройдена" ||
                System.currentTimeMillis() > deadlineMillis
    }
}
