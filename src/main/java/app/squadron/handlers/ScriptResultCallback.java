/*
 * Handles the result of the page script run by DealerSingleFragment. It logs the returned value,
 * then after 500 ms posts a WebViewLoadTask for the same WebView.
 */
package app.squadron.handlers;

import android.os.Handler;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import app.squadron.util.DebugLog;

public class ScriptResultCallback implements ValueCallback {
    public final DealerSingleFragment fragment;
    public final WebView webView;

    public ScriptResultCallback(DealerSingleFragment fragment, WebView view) {
        this.fragment = fragment;
        webView = view;
    }

    @Override
    public void onReceiveValue(Object o) {
        String value = (String) o;
        DebugLog.logDebug("onReceiveValue " + value, ScriptResultCallback.class);

        DebugLog.logDebug(value, ScriptResultCallback.class);

        // A main-looper Handler makes the delayed task run on the UI thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new WebViewLoadTask(this, webView), 500L);
    }


}
