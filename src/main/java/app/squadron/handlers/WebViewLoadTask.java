/*
 * Runnable that shows the given WebView through the DealerSingleFragment held by the
 * ScriptResultCallback.
 */
package app.squadron.handlers;

import android.webkit.WebView;

public final class WebViewLoadTask implements Runnable {
    public final ScriptResultCallback callback;
    public final WebView webView;

    public WebViewLoadTask(ScriptResultCallback scriptResultCallback, WebView webView) {
        this.callback = scriptResultCallback;
        this.webView = webView;
    }

    @Override
    public final void run() {
        ScriptResultCallback scriptResultCallback = callback;
        // The fragment is read when the task runs, not when it is built, so it reflects the
        // callback's field at that moment.
        DealerSingleFragment referralFragment = scriptResultCallback.fragment;
        referralFragment.showPage(this.webView);
    }
}
