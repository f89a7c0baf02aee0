/*
 * Runs a multi-step questionnaire in one WebView. A start screen leads to a fixed list of embedded
 * form pages, shown one at a time with a StepsView tracking progress, then an end screen after the
 * last page. The WebViewClient detects a submission by watching history updates for a URL
 * containing formResponse, and that advances the step through showNextForm. startForm opens a
 * separate form and sets rejected, so that form's submission or load error closes the activity
 * instead. The flags rejected, hasError and step are shared by every callback and decide what
 * back, close and page-finished events do.
 */
package app.squadron.ui.polls

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.webkit.ValueCallback
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.Group
import app.database.SettingsManager
import app.database.SharedPrefsStorage
import app.squadron.App
import app.squadron.isuzu.R
import app.squadron.ui.widgets.StepsView

class PollsScreen : AppCompatActivity() {

    /**
     * Receives the result of the footer-hiding script and ignores it, since nothing depends on
     * that result.
     */
    object EmptyValueCallback : ValueCallback<String> {
        override fun onReceiveValue(p0: String?) {
            //Do Nothing
        }
    }

    /**
     * Set only by startForm and never cleared. Once true, a submission, a main-frame error or a
     * back press finishes the activity.
     */
    private var rejected = false
    /**
     * Set by a main-frame load error and cleared by the retry button. While true, back finishes
     * the activity and onPageFinished keeps the WebView hidden.
     */
    private var hasError = false
    /**
     * The size of this list is the StepsView count, and showNextForm reads it by index. Getting
     * past its end is what shows the end screen.
     */
    private val formUrls = ArrayList<String>().apply {

        add("https://docs.google.com/forms/d/e/1FAIpQLSfGfBKcp_0jy3UGR4kIBFt4Z4kaWIBPGDZHuAb20IYb_5S1dw/viewform?embedded=true")

        add("https://docs.google.com/forms/d/e/1FAIpQLSci1FBBzfSiKjIxV5qQ7BgDofFh24PZGhHLsVWPH37NzrPcjQ/viewform?embedded=true")

        add("https://docs.google.com/forms/d/e/1FAIpQLSd_W01Yu7FCberHkI6UQVNMJhhnsh1ZqTJxup7QeEqnXZl0yw/viewform?embedded=true")

        add("https://docs.google.com/forms/d/e/1FAIpQLScTRrEtGoAQLWtnHe1OwRNgiNPBUURNbX1FXyklm9FzWmbS1w/viewform?embedded=true")

        add("https://docs.google.com/forms/d/e/1FAIpQLScYXyOVZH_1mDZO-2dNAcwWPFRJIMbPkEIqv7BcBDoVuDKSJQ/viewform?embedded=true")

        add("https://docs.google.com/forms/d/e/1FAIpQLSeqg1nzk0iQLfEafOHqyln7bjXY73rR8WFCAf1vM4j9Y33lRw/viewform?embedded=true")
    }

    /**
     * The URL last passed to loadUrl. onPageFinished shows the WebView only for this exact URL, so
     * response pages and redirects stay hidden.
     */
    private var currentUrl = ""

    /**
     * Remembers the last handled response URL, so a repeated history update for the same
     * submission does not advance step twice.
     */
    private var lastResponseUrl = ""
    /**
     * Starts at -1, so the first showNextForm call loads index 0.
     */
    private var step = -1

    /**
     * Called on both completion paths: after the last list form and after a submission of the
     * separate form.
     */
    private fun markPollsShown() {
        val manager = SettingsManager(SharedPrefsStorage(App.getAppContext()))
        manager.storage.saveInt(1, "POLLS_SHOWN_VERSION")
    }

    private var viewCache: HashMap<Int, View?>? = null

    /**
     * Builds the cache map on first use and stores each id lookup. A null result is looked up
     * again on the next call, because null entries count as missing.
     */
    @Suppress("UNCHECKED_CAST") // Nothing we can do as the types are generic
    private fun <T : View?> findCachedView(resId: Int): T {
        return viewCache?.let { viewCacheu ->
            var cachedView = viewCacheu[resId]
            if (cachedView == null) {
                cachedView = findViewById<T>(resId)
                viewCacheu[resId] = cachedView
            }
            // The cast is unchecked because T is erased. A wrong type for an id fails with
            // ClassCastException where the caller uses the result.
            cachedView as T
        } ?: HashMap<Int, View?>().also { viewCache = it }.let { viewCacheu ->
            var cachedView = viewCacheu[resId]
            if (cachedView == null) {
                cachedView = findViewById<T>(resId)
                viewCacheu[resId] = cachedView
            }
            cachedView as T
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun showNextForm() {
        findCachedView<Group>(R.id.no_connection_group).visibility = GONE
        findCachedView<WebView>(R.id.web_view).visibility = GONE
        findCachedView<ProgressBar>(R.id.progress_bar).visibility = VISIBLE
        // With six URLs, steps 0 to 5 load forms. Step 6 makes getOrNull return null, so the end
        // group is shown.
        step++
        formUrls.getOrNull(step)?.let { url ->
            findCachedView<StepsView>(R.id.steps_view).setStep(step)
            findCachedView<StepsView>(R.id.steps_view).visibility = VISIBLE
            findCachedView<WebView>(R.id.web_view).settings.javaScriptEnabled = false
            findCachedView<WebView>(R.id.web_view).loadUrl(url)
            currentUrl = url
            findCachedView<WebView>(R.id.web_view).settings.javaScriptEnabled = true
        }
            ?: run {
                findCachedView<WebView>(R.id.web_view).visibility = GONE
                findCachedView<StepsView>(R.id.steps_view).visibility = GONE
                findCachedView<ImageView>(R.id.close_button).visibility = GONE
                findCachedView<Group>(R.id.end_group).visibility = VISIBLE
                markPollsShown()
            }
    }

    /**
     * The progress bar stays up until onPageFinished sees currentUrl. The close button stays
     * hidden for the rest of this mode.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private fun startForm() {
        rejected = true
        findCachedView<Group>(R.id.start_group).visibility = GONE
        findCachedView<WebView>(R.id.web_view).visibility = GONE
        findCachedView<ProgressBar>(R.id.progress_bar).visibility = VISIBLE
        findCachedView<StepsView>(R.id.steps_view).visibility = GONE
        findCachedView<ImageView>(R.id.close_button).visibility = GONE
        findCachedView<WebView>(R.id.web_view).settings.javaScriptEnabled = false
        val formUrl = "https://docs.google.com/forms/d/e/1FAIpQLSfVvZAjj2oTq2s5uexPw7jRod6hSOXEG9XzXxxkXlx7RDYNJw/viewform?embedded=true";
        currentUrl = formUrl
        findCachedView<WebView>(R.id.web_view).loadUrl(formUrl)
        findCachedView<WebView>(R.id.web_view).settings.javaScriptEnabled = true
    }

    override fun onBackPressed() {
        when {
            // Example at step 3: step drops to 1, and showNextForm raises it to 2, reloading the
            // previous form.
            hasError || rejected -> finish()
            // At step 0 or -1 there is no earlier form, so back switches to the separate form
            // instead.
            step > 0 -> {
                step -= 2
                findCachedView<Group>(R.id.end_group).visibility = GONE
                findCachedView<ImageView>(R.id.close_button).visibility = VISIBLE
                showNextForm()
            }
            else -> startForm()
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_polls)
        findCachedView<WebView>(R.id.web_view).settings.setSupportZoom(false)
        findCachedView<WebView>(R.id.web_view).webViewClient = object : WebViewClient() {
            // Form pages report a submission as a navigation to a formResponse URL. That
            // navigation is the only trigger for advancing.
            override fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean) {
                url?.apply {
                    if (contains("formResponse") && url != lastResponseUrl) {
                        if (rejected) {
                            markPollsShown()
                            finish()
                        } else {
                            lastResponseUrl = url
                            showNextForm()
                        }
                    }
                }
                super.doUpdateVisitedHistory(view, url, isReload)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // The progress bar is hidden on every finished page, but the WebView is only
                // revealed when the three conditions below hold.
                findCachedView<ProgressBar>(R.id.progress_bar).visibility = GONE
                if (step < formUrls.size && !hasError && url == currentUrl) {
                    // Hides the form footer by its class name. A failed query just leaves the
                    // footer visible.
                    val script = "document.querySelector(\".freebirdFormviewerViewFooterEmbeddedBackground\").hidden = true"
                    findCachedView<WebView>(R.id.web_view).evaluateJavascript(script, EmptyValueCallback)
                    findCachedView<WebView>(R.id.web_view).visibility = VISIBLE
                }
            }

            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                // Errors from sub-resources pass through unhandled. A null request is treated like
                // a main-frame error.
                if (request?.isForMainFrame == false) {
                    super.onReceivedError(view, request, error)
                    return
                }
                if (rejected) finish()
                else {
                    hasError = true
                    findCachedView<WebView>(R.id.web_view).visibility = GONE
                    findCachedView<ProgressBar>(R.id.progress_bar).visibility = GONE
                    findCachedView<StepsView>(R.id.steps_view).visibility = GONE
                    findCachedView<Group>(R.id.no_connection_group).visibility = VISIBLE
                }
                super.onReceivedError(view, request, error)
            }

        }

        findCachedView<Button>(R.id.start_button).setOnClickListener {
            findCachedView<Group>(R.id.start_group).visibility = GONE
            findCachedView<WebView>(R.id.web_view).visibility = VISIBLE
            showNextForm()
        }
        findCachedView<Button>(R.id.end_button).setOnClickListener {
            finish()
        }
        findCachedView<ImageView>(R.id.close_button).setOnClickListener {
            // While the offline view is showing, close exits. Otherwise it switches to the
            // separate form.
            if (findCachedView<Group>(R.id.no_connection_group).visibility == VISIBLE)
                finish()
            else startForm()
        }
        // Reloads whatever page failed, keeping the current step, and clears hasError so
        // onPageFinished can reveal the page again.
        findCachedView<Button>(R.id.no_connection_button).setOnClickListener {
            hasError = false
            findCachedView<Group>(R.id.no_connection_group).visibility = GONE
            findCachedView<WebView>(R.id.web_view).visibility = GONE
            findCachedView<ProgressBar>(R.id.progress_bar).visibility = VISIBLE
            findCachedView<WebView>(R.id.web_view).settings.javaScriptEnabled = false
            findCachedView<WebView>(R.id.web_view).reload()
            findCachedView<WebView>(R.id.web_view).settings.javaScriptEnabled = true

        }

        // The count must be set before any setStep call, which comes later from the start button
        // or showNextForm.
        findCachedView<StepsView>(R.id.steps_view).setCount(formUrls.size)

        val extras = intent.extras
        if (extras != null) {
            // A true extra skips the start screen and opens the separate form directly in rejected
            // mode.
            val isRejected = extras.getBoolean("is_rejected", false)
            if (isRejected) startForm()
        }
    }
}
