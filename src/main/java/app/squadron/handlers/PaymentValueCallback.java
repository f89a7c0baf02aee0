/*
 * Receives a result from a WebView on the payment screen and logs it. It then marks the payment as
 * loaded, whatever the value holds.
 */
package app.squadron.handlers;

import android.webkit.ValueCallback;

import app.squadron.util.DebugLog;
import app.squadron.ui.ScreenPayment;

public class PaymentValueCallback implements ValueCallback {
    public final ScreenPayment screen;

    public PaymentValueCallback(ScreenPayment screenPayment) {
        this.screen = screenPayment;
    }

    @Override // android.webkit.ValueCallback
    public void onReceiveValue(Object obj) {
        // The value is cast to String, and a null value is logged as the text "null".
        DebugLog.logDebug("onReceiveValue " + ((String) obj), PaymentValueCallback.class);
        DebugLog.logDebug((String) obj, PaymentValueCallback.class);
        // Any received value sets this flag, including an empty one.
        this.screen.paymentLoaded = true;
    }
}
