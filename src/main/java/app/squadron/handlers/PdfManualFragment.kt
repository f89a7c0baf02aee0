/*
 * Chooses a manual PDF asset from the brand and model held in App, then loads it into a PDFView
 * with annotations rendered and page spacing of 10, showing a progress bar until loading
 * completes. Screen tracking is reported each time the fragment's menu becomes visible.
 */
package app.squadron.handlers

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import app.obrodex.format.StringFormatter
import app.squadron.App
import app.squadron.dialogs.CarTypes
import app.squadron.isuzu.R
import com.github.barteksc.pdfviewer.PDFView
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener
import kotlin.NoWhenBranchMatchedException
import java.util.Locale

/**
 * Shows the car manual bundled as a PDF asset.
 * The asset name depends on the brand and, where there are several, on the car model.
 */

class PdfManualFragment : Fragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Brand checks run in order and the first match wins, so a car passing two checks gets the
        // earlier asset.
        val s = when {
            App.carType.isFordTransit() -> { "car_manual.pdf" }
            App.carType.isPsa() -> { "car_manual_partner.pdf" }
            App.carType.isMazda() -> {
                val h2 = App.carModel
                // The model name is compared in lower case; null and unknown names map to M6.
                val model = when (h2?.lowercase(Locale.getDefault())) {
                    "cx9" -> CarTypes.MazdaModel.CX9

                    "cx5" -> CarTypes.MazdaModel.CX5
                    else -> CarTypes.MazdaModel.M6
                }
                // Only the enum constant with ordinal 0 maps to a named asset; any other model
                // yields an empty name, which still goes to fromAsset.
                if (model.ordinal != 0) "" else "car_manual_cx5.pdf"
            }

            else -> {
                // Body ordinals 0 and 1 share one manual, 2 to 4 have their own, and anything
                // above 4 throws NoWhenBranchMatchedException.
                when (CarTypes.getUazBody(App.carModel).ordinal) {
                    0, 1 -> "car_manual_patriot_pickup.pdf"
                    2 -> "car_manual_profi.pdf"
                    3 -> "car_manual_hunter.pdf"
                    4 -> "car_manual_sgr.pdf"
                    else -> throw NoWhenBranchMatchedException()
                }
            }
        }

        val progressBar = requireView().findViewById<ProgressBar>(R.id.progress_bar)
        progressBar.visibility = View.VISIBLE

        // fromAsset reads the file from the app's assets by name.
        val configurator = requireView().findViewById<PDFView>(R.id.pdf_view).fromAsset(s)
        configurator.enableAnnotationRendering(true)
        configurator.spacing(10)
        configurator.onLoad(object : OnLoadCompleteListener {

            override fun loadComplete(nbPages: Int) {
                val fragment = this@PdfManualFragment
                // Loading can finish after the view is destroyed, so the bar is hidden only while
                // a view exists.
                if (fragment.view != null) {
                    val bar = fragment.requireView().findViewById<ProgressBar>(R.id.progress_bar)
                    bar.visibility = View.GONE
                }
            }
        })
        configurator.load()

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_pdf, container, false)

    }

    /**
     * Tracking fires only when the menu becomes visible, not when it is hidden.
     */
    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        if (menuVisible) {
            StringFormatter.trackClassName(PdfManualFragment::class.java, "this.javaClass.simpleName", "CarDetailsManual")

        }
    }
}
