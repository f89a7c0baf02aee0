package app.obrodex.flow

import app.squadron.Network.response.RenessansPolicyInfoResponse
import io.reactivex.rxjava3.functions.Predicate

// Passes once segmentation is done or the deadline has expired
class PolicyCompletedPredicate<T>(private val deadlineMillis: Long): Predicate<T> {
    /**
     * Passes either on the segmentation status or once the wall clock is past deadlineMillis,
     * whichever comes first.
     */
    override fun test(t: T): Boolean {
        return (t as RenessansPolicyInfoResponse).data.result.status == "Сегментация пройдена" ||
                System.currentTimeMillis() > deadlineMillis
    }
}
