/*
 * Shows a payment page in a WebView and reacts to where it navigates: a URL with the success
 * marker swaps in the success screen, and one with the fail marker pops the back stack and shows a
 * toast. The page address comes from the fragment arguments under ArgPaymentUrl, which the caller
 * sets before adding the fragment.
 */
package app.obrodex.flow

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import app.squadron.isuzu.R
import app.squadron.ui.obrodex.ObroDexScreen
import app.squadron.util.AppUtils

class ObroDexPaymentFragment : Fragment() {



    companion object
    {
        private const val ArgPaymentUrl = "arg_payment_url"
    }

    /**
     * Read once, on first use; missing arguments or a missing key give an empty string.
     */
    private val paymentUrl: String by lazy {
        arguments?.getString(ArgPaymentUrl) ?: ""
    }

    override fun onDestroyView() {

        super.onDestroyView()

    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // Zoom and JavaScript are set before loadUrl so the first page already loads with them.
        requireView().findViewById<WebView>(R.id.web_view).settings.setSupportZoom(true)
        requireView().findViewById<WebView>(R.id.web_view).settings.javaScriptEnabled = true


        requireView().findViewById<WebView>(R.id.web_view).loadUrl(paymentUrl)
        requireView().findViewById<WebView>(R.id.web_view).webViewClient = object : WebViewClient() {

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)

                // Looks the view up through a nullable path, so a page that finishes after the
                // view is gone changes nothing.
                this@ObroDexPaymentFragment.view?.findViewById<ProgressBar>(R.id.progress_bar)?.visibility = View.GONE
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {

                // Both checks are substring matches on the whole URL; success is tested first, so
                // a URL holding both markers counts as success.
                if (url.contains("payment_success"))
                {

                    (this@ObroDexPaymentFragment.activity as? ObroDexScreen)?.let {

                        it.supportFragmentManager.beginTransaction()
                            .replace(R.id.host_fragment, ObroDexSuccessFragment())
                            .commit()
                    }
                }
                else if (url.contains("payment_fail"))
                {

                    (this@ObroDexPaymentFragment.activity as? ObroDexScreen)?.let {

                        it.supportFragmentManager.popBackStack()
                        AppUtils.showToast(it, it.getString(R.string.obrodex_payment_error))
                    }
                }

                // Returning false lets the WebView load every URL itself, the success and fail
                // ones included.
                return false
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.fragment_obrodex_payment, container, false)

        return view
    }

}
