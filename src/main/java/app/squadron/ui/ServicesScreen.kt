/*
 * Builds the services menu: a header added as the first child of the container, two buttons that
 * each get their own ServicesClickListener, and a bottom navigation block. Each time the screen
 * comes to the foreground, onResume reports it to AnalyticsLogger under the name "Services" and
 * the class's simple name.
 */
package app.squadron.ui

import android.os.Bundle
import android.widget.Button
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import app.squadron.isuzu.R
import app.squadron.analytics.AnalyticsLogger

class ServicesScreen : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_services)

        // The header is inserted first and then given its title and hidden back button; let keeps
        // the new view in scope for all three steps.
        BlockHeader(this).let {
            findViewById<FrameLayout>(R.id.container).addView(it, 0)
            it.setHeaderText(getString(R.string.more_services))
            it.setBackButton(false)
        }

        // The integer passed here selects the target screen in ServicesClickListener: 0 opens
        // ObroDexScreen and 1 opens JalviroScreen.
        findViewById<Button>(R.id.obrodex_button).setOnClickListener(ServicesClickListener(0, this))
        findViewById<Button>(R.id.jalviro_button).setOnClickListener(ServicesClickListener(1, this))

        // Added without an index, so the bottom block goes after the container's other children.
        BlockBottom(this, 3).let {
            findViewById<FrameLayout>(R.id.bottom_nav_container).addView(it)
        }
    }

    override fun onResume() {
        super.onResume()
        AnalyticsLogger.logScreen("Services", this::class.java.simpleName)
    }
}
