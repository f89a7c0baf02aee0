// Stands in for the accessors that the Kotlin Android Extensions plugin (no longer available)
// generated in kotlinx.android.synthetic.main.activity_pdf:
// each one finds its view of layout/activity_pdf.xml by the app's R id.

package kotlinx.android.synthetic.main.activity_pdf

import androidx.fragment.app.Fragment
import com.github.barteksc.pdfviewer.PDFView
import app.squadron.isuzu.R

/**
 * This throws while the fragment has no view; the plugin's accessor gave null.
 */
val Fragment.pdfView: PDFView get() = view!!.findViewById<PDFView>(R.id.pdfView)!!
