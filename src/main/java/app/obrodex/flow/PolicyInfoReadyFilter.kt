/*
 * A stateless singleton RxJava predicate that passes a policy info response only when
 * data.result.status differs, exactly and case-sensitively, from the one literal.
 */
package app.obrodex.flow

import app.squadron.Network.response.RenessansPolicyInfoResponse
import io.reactivex.rxjava3.functions.Predicate

object PolicyInfoReadyFilter : Predicate<RenessansPolicyInfoResponse> {
    /**
     * True once the status is anything other than "Расчет".
     */
    override fun test(response: RenessansPolicyInfoResponse): Boolean =
        response.data.result.status != "Расчет"
}
