/*
 * Shows one history route on a map screen with a title header. The route items arrive through the
 * static pendingItems field. onStart hands them to HistoryMapFragment, together with an optional
 * car position from the intent, and then clears them. The floating button moves the camera again
 * using the update the fragment keeps.
 */
package app.squadron.ui.history

import android.os.Bundle
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import app.squadron.Network.response.HistoryItem
import app.squadron.analytics.AnalyticsLogger
import app.squadron.isuzu.R
import app.squadron.ui.BlockHeader
import com.google.android.libraries.maps.model.LatLng
import com.google.android.material.floatingactionbutton.FloatingActionButton

class ActivityRouteMap : AppCompatActivity() {

    companion object {

        /**
         * Read in onStart and reset there. An empty list means there is no route to draw.
         */
        @JvmStatic
        var pendingItems: List<HistoryItem> = emptyList()
    }

    private val mapFragment: HistoryMapFragment by lazy {
        supportFragmentManager.findFragmentById(R.id.map_view) as HistoryMapFragment
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_route_map_new)

        BlockHeader(this).apply {
            // Index 0 places the header above the container's other children.
            this@ActivityRouteMap.findViewById<FrameLayout>(R.id.container).addView(this, 0)
            setBackButton(false)
            // The string resource is used when arg_title is missing. If the intent has no extras,
            // null is passed.
            setHeaderText(intent.extras?.getString("arg_title", getString(R.string.history_route)))
        }

        findViewById<FloatingActionButton>(R.id.location_button).setOnClickListener {
            mapFragment.run {
                // Does nothing when the fragment has no pending update or its map is null.
                pendingCameraUpdate?.let { update -> map?.animateCamera(update) }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        if (pendingItems.isEmpty()) return
        mapFragment.updateRoute(pendingItems, intent.extras?.getParcelable<LatLng>("arg_car_position"))
        // Cleared so that a later onStart, such as one after returning from the background, does
        // not draw the same route again.
        pendingItems = emptyList()
    }

    override fun onResume() {
        super.onResume()
        AnalyticsLogger.logScreen("HistoryRouteMap", javaClass.simpleName)
    }
}
