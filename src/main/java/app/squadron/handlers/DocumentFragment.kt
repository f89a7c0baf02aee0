/*
 * Shows a bundled PDF asset in the pdfView of the activity_pdf layout, picking the file from an
 * integer argument.
 */
package app.squadron.handlers

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.squadron.isuzu.R
import kotlinx.android.synthetic.main.activity_pdf.*

class DocumentFragment : Fragment() {

    // Both missing arguments and a missing key give 0, so either case falls back to the privacy
    // policy.
    private val documentType: Int by lazy {
        arguments?.getInt(DOC_KEY) ?: 0
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // type 0 shows the privacy policy, any other type the terms of use
        val documentName = if (documentType == 0) "privacy_policy_ru.pdf"
        else "terms_of_use.pdf"

        loadDocument(documentName)

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun loadDocument(documentName: String) {
        // pdfView exists only after onCreateView has inflated the layout, which is why loading
        // starts from onViewCreated.
        val configurator = pdfView.fromAsset(documentName)
        configurator.enableAnnotationRendering(true)
        // Annotations are rendered, and a gap of 10 separates the pages.
        configurator.spacing(10)
        configurator.load()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.activity_pdf, container, false)
    }

    companion object {
        private const val DOC_KEY = "arg_document_type"
    }
}
