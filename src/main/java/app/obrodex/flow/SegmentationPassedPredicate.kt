/*
 * Singleton predicate that passes a policy-info response only when its result status equals the
 * exact status literal.
 */
package app.obrodex.flow

import app.squadron.Network.response.RenessansPolicyInfoResponse
import io.reactivex.rxjava3.functions.Predicate

object SegmentationPassedPredicate : Predicate<Any?> {
    override fun test(t: Any?): Boolean = (t as RenessansPolicyInfoResponse)
        .data.result.status == "Сегментация пройдена"
}
