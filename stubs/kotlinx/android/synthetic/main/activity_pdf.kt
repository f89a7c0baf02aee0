// Stands in for the accessors that the Kotlin Android Extensions plugin (no longer available)
// generated in kotlinx.android.synthetic.main.activity_pdf:
// each one finds its view of layout/activity_pdf.xml by the app's R id.
// Fragment is android.app.Fragment until the androidx stand-in is in the build.
// PDFView are imported under their names from their superclasses until those classes compile.

package kotlinx.android.synthetic.main.activity_pdf

import android.app.Fragment
import android.widget.RelativeLayout as PDFView
import app.squadron.isuzu.R

val Fragment.pdfView: PDFView get() = view!!.findViewById<PDFView>(R.id.pdfView)!!
