/*
 * Shows one diagnostics report. onCreate places a header with a title and back button at the top
 * of the container and a footer below it. On first creation only, it passes the intent's report id
 * to a DiagnosticsDetailsFragment in the fragment container. If the intent carries no id, it shows
 * an error toast and the container stays empty. refresh simply acts as a back press.
 */
package app.squadron.ui.diagnostics

import android.os.Bundle
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import app.squadron.isuzu.R
import app.squadron.ui.BlockBottom
import app.squadron.ui.BlockHeader
import app.squadron.util.AppUtils
import app.squadron.handlers.Refreshable
import app.common.errors.DiagnosticsDetailsFragment
import app.obrodex.format.StringFormatter

class DiagnosticsDetailsScreen : AppCompatActivity(), Refreshable {
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_diagnostics_details)

    val header = BlockHeader(this)
    findViewById<FrameLayout>(R.id.container).addView(header, 0)
    header.headerText = resources.getString(R.string.diagnostics_report)
    header.setBackButton(true)

    val footer = BlockBottom(this, 3)
    findViewById<FrameLayout>(R.id.container).addView(footer)

    // Only on a fresh start, because after recreation the fragment manager restores the fragment
    // itself and a second replace would build it again.
    if (savedInstanceState == null) {
      val intent = intent
      if (intent.hasExtra("reportId")) {
        val reportId = intent.getStringExtra("reportId")!!

        val fragmentManager = supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()

        val fragment: Fragment = DiagnosticsDetailsFragment()
        val args = Bundle()
        // The id arrives under "reportId" but is handed on under a different key, "report_id".
        args.putSerializable("report_id", reportId)
        fragment.arguments = args

        fragmentTransaction.replace(R.id.fragment_container, fragment)
        fragmentTransaction.commit()
      } else {
        AppUtils.showToast(this, getString(R.string.something_gone_wrong))
      }
    }
  }

  override fun refresh() {
    onBackPressed()
  }

  override fun onResume() {
    super.onResume()
    // Runs on every resume, not just once in onCreate, so returning to this screen calls it again.
    StringFormatter.trackClassName(DiagnosticsDetailsScreen::class.java, "this.javaClass.simpleName", "DiagnosticsDetails")
  }
}
