/*
 * Handles a parsed payment-URL response for the preview fragment: a success response opens the
 * payment WebView screen with its URL, and any other response shows its message.
 */
package app.obrodex.flow

import android.os.Bundle
import app.squadron.Network.response.RenessansGetPaymentUrlResponse
import app.squadron.Network.response.RenessansGetPaymentUrlSuccessResponse
import app.squadron.isuzu.R
import app.squadron.ui.obrodex.ObroDexScreen

class PaymentUrlConsumer(private val owner: PolicyPreviewFragment) : io.reactivex.rxjava3.functions.Consumer<RenessansGetPaymentUrlResponse> {

    override fun accept(response: RenessansGetPaymentUrlResponse) {

        if (response is RenessansGetPaymentUrlSuccessResponse)
        {

            (owner.activity as? ObroDexScreen)?.let {

                // If the activity is not an ObroDexScreen, the success case does nothing.
                val url = response.data.url

                // Added to the back stack under PaymentTypes, so the payment screen's popBackStack
                // on failure returns here.
                it.supportFragmentManager.beginTransaction()
                    .replace(R.id.host_fragment, ObroDexPaymentFragment().apply {

                        arguments = Bundle().apply {

                            // Must match ArgPaymentUrl in ObroDexPaymentFragment, which reads this
                            // key.
                            putString("arg_payment_url", url)
                        }
                    })
                    .addToBackStack("PaymentTypes")
                    .commit()
            }
        }
        else
        {

            owner.showMessage(response.message)
        }

    }
}
