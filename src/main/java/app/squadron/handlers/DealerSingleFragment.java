/*
 * Shows one web page in a WebView, configured from the arguments pageURL, pageScript,
 * pageLoadingCounter and pageRestriction. The WebView stays invisible behind the progress bar
 * until onPageFinished has fired pageLoadingCounter times. Then inputWebViewData runs pageScript,
 * or calls showPage directly when there is no script. After a script, ScriptResultCallback
 * schedules a WebViewLoadTask. A main-frame host, connect or timeout error swaps the page for the
 * no-connection group. Loading starts in onViewCreated only when shouldLoad is already true, and
 * the retry button is handled by RetryClickListener.
 */
package app.squadron.handlers;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.squadron.util.DebugLog;
import app.squadron.isuzu.R;

public class DealerSingleFragment extends Fragment {
    public WebView webView;
    public ProgressBar progressBar;
    public static final int UNSET = 0;
    public Group noConnectionGroup;

    /**
     * Number of finished page loads to wait for before the page counts as ready. It defaults to 1
     * and can be overridden by the pageLoadingCounter argument; with 2, the first onPageFinished
     * only counts and the second triggers inputWebViewData.
     */
    public int pageLoadingCounter = 1;
    /**
     * Finished loads counted since onViewCreated; it is compared against pageLoadingCounter in
     * onPageFinished.
     */
    public int loadedCount = 0;

    public String pageURL = null;
    public String pageScript = null;
    /**
     * Substring a URL must contain to open inside the WebView; when null, every link stays inside.
     */
    public String pageRestriction = null;

    public boolean shouldLoad = false;
    /**
     * Set by a main-frame connection error; once set, onPageFinished returns early so the
     * no-connection view stays up.
     */
    public boolean hasError = false;
    /**
     * Set by showPage; once true, finished loads show the WebView immediately and no longer
     * trigger the script.
     */
    public boolean pageShown = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_dealer_single, container, false);

        return rootView;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Context context = view.getContext();
        Bundle args = getArguments();
        // Without arguments nothing is configured and nothing loads.
        if (args == null) {
            return;
        }

        pageURL = args.getString("pageURL", null);
        pageScript = args.getString("pageScript", null);
        // The current field value, 1, is the fallback when the argument is absent.
        pageLoadingCounter = args.getInt("pageLoadingCounter", pageLoadingCounter);
        pageRestriction = args.getString("pageRestriction", null);
        // Resets the count so a recreated view waits the full pageLoadingCounter again.
        loadedCount = 0;

        // Without a URL the WebView is never set up, so the field stays null.
        if (pageURL == null) {
            return;
        }

        webView = view.findViewById(R.id.dealersView);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new DealerWebViewClient());

        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        noConnectionGroup = (Group) view.findViewById(R.id.noConnectionGroup);

        // A download listener is attached only if write permission is already granted; otherwise
        // the WebView gets none here.
        int writePermission = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (writePermission == PackageManager.PERMISSION_GRANTED) {
            webView.setDownloadListener(new FileDownloadListener(context));
        }

        // Kept invisible so the page is not seen before loading and the script finish; showPage
        // reveals it.
        webView.setVisibility(View.INVISIBLE);


        if (shouldLoad) {
            webView.loadUrl(pageURL);
        }

        // The retry listener gets the fragment itself so it can act on this fragment's state.
        view.findViewById(R.id.no_connection_button).setOnClickListener(new RetryClickListener(this));
    }

    public class DealerWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Returning false lets the WebView load the URL itself; returning true hands it to an
            // ACTION_VIEW intent instead. For example, with restriction "abc", a link containing
            // "abc" stays inside and every other link leaves the app.
            DebugLog.logDebug("shouldOverrideUrlLoading " + request.getUrl().toString(), DealerWebViewClient.class);

            // links outside the allowed address are opened externally
            if (pageRestriction == null || request.getUrl().toString().contains(pageRestriction)) {
                return false;
            }

            Intent intent = new Intent(Intent.ACTION_VIEW, request.getUrl());
            startActivity(intent);
            return true;
        }

        @Override
        public void onPageFinished(final WebView view, String url) {
            DebugLog.logDebug("LOADED" + url + " " + loadedCount, DealerWebViewClient.class);

            // onPageFinished also fires after an error page, so this guard keeps the no-connection
            // view from being hidden again.
            if (hasError) {
                return;
            }
            noConnectionGroup.setVisibility(View.GONE);
            // Before showPage has run, this keeps the page invisible even after a successful load.
            webView.setVisibility(pageShown ? View.VISIBLE : View.INVISIBLE);

            // The pre-increment counts this load before comparing. With a counter of 1, the first
            // finish gives loadedCount 1, which is at least 1, so the script runs.
            if (!pageShown && ++loadedCount >= pageLoadingCounter) {
                DebugLog.logDebug("removed", DealerWebViewClient.class);
                DealerSingleFragment.this.inputWebViewData(view);
            }

        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Only host, connect and timeout errors of the main frame count as no connection; other
            // errors leave the page showing.
            if (request.isForMainFrame() &&
                (error.getErrorCode() == WebViewClient.ERROR_HOST_LOOKUP ||
                error.getErrorCode() == WebViewClient.ERROR_CONNECT   ||
                error.getErrorCode() == WebViewClient.ERROR_TIMEOUT)) {
                // The views are hidden here as well as in onPageFinished, because the error may
                // arrive before any finish callback.
                hasError = true;
                webView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                noConnectionGroup.setVisibility(View.VISIBLE);

            }
        }

    }

    // runs the page script once the document is loaded, then shows the page
    private void inputWebViewData(WebView view) {
        DebugLog.logDebug("inputWebViewData", getClass());

        if (pageScript == null) {
            showPage(view);
            return;
        }

        // If the document is still loading, the script is assigned to window.onload (replacing any
        // existing handler); otherwise it runs immediately.
        String script = "javascript:" +
                        "if (document.readyState == 'loading') {" +
                           "window.onload = function() {" +
                            pageScript +
                           "};" +
                        "} else {" +
                           pageScript +
                        "}";

        // The callback receives the script's result and continues the showing sequence after a
        // delay.
        ScriptResultCallback callback = new ScriptResultCallback(this, view);
        view.evaluateJavascript(script, callback);
    }

    public void showPage(WebView view) {
        View rootView = getView();
        // If the fragment's view is already gone, nothing changes and pageShown stays false.
        if (rootView == null) {
            return;
        }
        view.setVisibility(View.VISIBLE);
        pageShown = true;

        progressBar.setVisibility(View.GONE);
    }
}
