package app.obrodex.flow

import app.squadron.Network.response.RenessansPolicyInfoResponse
import r.a.m.d.f

/**
 * Unlike PolicyCompletedPredicate, this has no deadline and passes only on the status.
 */
object SegmentationPassedPredicate : f<Any?> {
    override fun test(t: Any?): Boolean = (t as RenessansPolicyInfoResponse)
        .data.result.status == "Сегментация пройдена"
}
