package app.obrodex.flow

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import app.squadron.analytics.AnalyticsLogger
import app.squadron.analytics.RemoteCommandStatus
import app.squadron.isuzu.R
import app.squadron.ui.obrodex.ObroDexScreen

class ObroDexSuccessFragment: Fragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_obrodex_success, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Continue closes this screen by calling the host's back handling; if the host is not an
        // ObroDexScreen, the tap does nothing.
        requireView().findViewById<Button>(R.id.continue_button).setOnClickListener {
            (activity as? ObroDexScreen)?.onBackPressed()
        }

        // Logged every time the view is created, so recreating the view logs the paid event again.
        AnalyticsLogger.logEvent(RemoteCommandStatus.OSAGO_PAID)
    }
}
