/*
 * Fetches the policy as base64 text from the insurer's API, writes it to a cache file and shows it
 * in a PDF viewer. The pay button asks the same API for a payment URL. Both requests run on the IO
 * scheduler, show progress while subscribed, hide it in doFinally and deliver on the main thread.
 * Every subscription goes into one CompositeDisposable that onPause clears, so requests still
 * running at pause are dropped. The loaded text stays in pdfContent so that onResume can show it
 * again without a new request.
 */
package app.obrodex.flow

import android.os.Bundle
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import app.squadron.Network.response.RenessansGetPaymentUrlResponse
import app.squadron.api.ApiClient
import app.squadron.isuzu.R
import app.squadron.util.AppUtils
import com.github.barteksc.pdfviewer.PDFView
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers
import retrofit2.converter.scalars.ScalarsConverterFactory
import java.io.File

/**
 * Shows the created policy (arg_policy_id) as a PDF; "Pay" asks for the payment page, which
 * PaymentUrlConsumer opens.
 */
class PolicyPreviewFragment : Fragment() {

    /**
     * Read lazily, on first use after the fragment has its arguments. A missing id becomes the
     * empty string, which then goes into both the requests and the cache file name.
     */
    private val policyId by lazy { arguments?.getString(ApiHolder.ARG_POLICY_ID).orEmpty() }
    /**
     * The scalars converter returns raw strings, which the parser mappers below turn into objects.
     */
    private val textApi = ApiClient.createApi(ScalarsConverterFactory.create())
    private val disposables = CompositeDisposable()

    /** The document once loaded, so a later resume shows it again without a new request. */
    private var pdfContent: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_obrodex_policy_preview, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<Button>(R.id.pay_button).setOnClickListener {
            // Each tap adds its own subscription, and onPause clears it with the rest. cast fails
            // the stream with ClassCastException, delivered to ThrowableMessageConsumer, if the
            // parser yields any other type.
            disposables.add(
                textApi.getPaymentUrl(policyId, ApiHolder.API_KEY)
                    .subscribeOn(Schedulers.io())
                    .doOnSubscribe(ShowProgressConsumerFromPayment(this))
                    .map(PaymentUrlParser)
                    .cast(RenessansGetPaymentUrlResponse::class.java)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally(HideProgressActionFromPayment(this))
                    .subscribe(PaymentUrlConsumer(this), ThrowableMessageConsumer(this))
            )
        }
    }

    override fun onResume() {
        super.onResume()
        // Copied into a local so that the null check allows the smart cast.
        val content = pdfContent
        // A document already loaded is shown at once, and no request is made.
        if (content != null) {
            showPdf(content)
            return
        }
        // The lambda given to PdfResponseConsumer is what fills pdfContent. It casts the loaded
        // value to String.
        disposables.add(
            textApi.getPolicyPdf(policyId, ApiHolder.API_KEY)
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(ShowProgressConsumer(this))
                .map(PdfResponseParser)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(HideProgressAction(this))
                .subscribe(PdfResponseConsumer<Any>(this) { loaded: Any? -> pdfContent = loaded as String }, ServerErrorConsumer(this))
        )
    }

    override fun onPause() {
        super.onPause()
        // Uses clear rather than dispose, so the container stays usable for the next onResume and
        // later taps. The running requests are disposed, and their doFinally steps run.
        disposables.clear()
    }

    fun showMessage(message: String) {
        AppUtils.showToast(context, message)
    }

    /** Shows the base64 document, kept in the cache as a file for the viewer. */
    fun showPdf(content: String) {
        // The name is per policy, so showing the same policy again overwrites one cache file
        // instead of adding more.
        val file = File(requireContext().cacheDir, "policy_$policyId.pdf")
        // Base64.DEFAULT accepts line breaks in the text. Malformed base64 throws
        // IllegalArgumentException.
        file.writeBytes(Base64.decode(content, Base64.DEFAULT))
        // requireContext and requireView throw IllegalStateException if the fragment is detached
        // or has no view.
        requireView().findViewById<PDFView>(R.id.pdf_view).fromFile(file).load()
    }
}
