/*
 * Draws a vehicle's history on a Google map held in a child SupportMapFragment. updateRoute turns
 * HistoryItem parts into RouteLine segments and RoutePoint markers, and drawPolylines and
 * drawPointMarkers render them, reusing polylines and markers across calls. Route data may arrive
 * before the map is ready: both draw methods return while map is null, and the getMapAsync
 * callback draws whatever was stored. The camera target is kept in pendingCameraUpdate and applied
 * by updateCamera once the map container has a height. Taps on the map or on any marker go to
 * clickListener.
 */
package app.squadron.ui.history

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentContainerView
import app.common.flavor.FlavorChecks
import app.squadron.util.AppUtils
import app.squadron.dialogs.CarTypes
import app.squadron.App
import app.squadron.Network.response.HistoryItem
import app.squadron.Network.response.HistoryItem.StateType.PARKING
import app.squadron.Network.response.HistoryItem.StateType.ROUTE
import app.squadron.Network.response.HistoryItem.StateType.STOP
import app.squadron.Network.response.HistoryItem.StateType.UNKNOWN
import app.squadron.isuzu.R
import app.squadron.ui.history.HistoryMapFragment.PointType.CAR
import app.squadron.ui.history.HistoryMapFragment.PointType.END
import app.squadron.ui.history.HistoryMapFragment.PointType.START
import app.squadron.ui.history.HistoryMapFragment.SegmentType.MOVEMENT
import com.google.android.libraries.maps.CameraUpdate
import com.google.android.libraries.maps.CameraUpdateFactory
import com.google.android.libraries.maps.GoogleMap
import com.google.android.libraries.maps.MapsInitializer
import com.google.android.libraries.maps.SupportMapFragment
import com.google.android.libraries.maps.model.BitmapDescriptor
import com.google.android.libraries.maps.model.BitmapDescriptorFactory
import com.google.android.libraries.maps.model.Dash
import com.google.android.libraries.maps.model.Gap
import com.google.android.libraries.maps.model.LatLng
import com.google.android.libraries.maps.model.LatLngBounds
import com.google.android.libraries.maps.model.Marker
import com.google.android.libraries.maps.model.MarkerOptions
import com.google.android.libraries.maps.model.Polyline
import com.google.android.libraries.maps.model.PolylineOptions
import java.math.BigDecimal

class HistoryMapFragment : Fragment() {
    var mapInteractionLocked = false
    var mapFragment: SupportMapFragment? = null
    var map: GoogleMap? = null

    var parkingMarker: Marker? = null

    var markerB: Marker? = null

    var carMarker: Marker? = null

    /**
     * Assigned in the getMapAsync callback right after map; drawPointMarkers returns while map is
     * null, so it never reads these unassigned.
     */
    lateinit var parkingIcon: BitmapDescriptor

    lateinit var stopIcon: BitmapDescriptor

    /**
     * Last requested camera move, kept so updateCamera can reapply it once the map or its layout
     * is ready.
     */
    var pendingCameraUpdate: CameraUpdate? = null

    var clickListener: ClickListener? = null

    /**
     * Pooled by segment index; drawPolylines hides them all and shows only as many as routeLines
     * needs.
     */
    var routePolylines = mutableListOf<Polyline>()

    val pointMarkers = mutableListOf<Marker>()

    val allPoints = mutableListOf<LatLng>()

    /**
     * Style for UNKNOWN segments: a 30 px dash followed by a 15 px gap.
     */
    val dashPattern = listOf(
        Dash(30f),
        Gap(15f)
    )

    var routeLines: List<RouteLine> = emptyList()
    var routePoints: List<RoutePoint> = emptyList()

    @SuppressLint("MissingPermission")
    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the map removes every pooled polyline and marker, so both pools are emptied too
        // and rebuilt on the next draw.
        map?.clear()
        routePolylines.clear()
        pointMarkers.clear()
        map?.isMyLocationEnabled = false
        mapFragment?.onDestroy()
        mapFragment = null

    }

    fun moveCameraTo(point: LatLng) {
        // Stored as pending even when the map is not ready yet, so updateCamera can apply it
        // later; if the map exists, the camera moves at once.
        pendingCameraUpdate = CameraUpdateFactory.newLatLngZoom(point, 14f).run {
            map?.moveCamera(this)
            this
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        MapsInitializer.initialize(context)
        return inflater.inflate(R.layout.fragment_history_map, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        mapFragment = childFragmentManager.findFragmentById(R.id.map_view) as SupportMapFragment
        mapFragment?.getMapAsync {
            map = it
            it.uiSettings?.isAllGesturesEnabled = !mapInteractionLocked

            parkingIcon = BitmapDescriptorFactory.fromResource(R.drawable.map_icon_parking_circle)
            stopIcon = BitmapDescriptorFactory.fromResource(R.drawable.map_icon_stop_circle)

                // The A and B markers need a Context to pick their flavor icon; if there is none,
                // they stay null and START or END points are not shown.
                context?.let { mapContext ->
                parkingMarker = it.addMarker(MarkerOptions().visible(false)
                    .icon(
                        BitmapDescriptorFactory.fromResource(
                            when {
                                FlavorChecks.isUazFlavor(mapContext) -> R.drawable.map_icon_a_uaz
                                FlavorChecks.isBlackIconFlavor(mapContext) || FlavorChecks.isDarkIconFlavor(mapContext) || FlavorChecks.isMonoIconFlavor(mapContext) -> R.drawable.map_icon_a_black
                                else -> R.drawable.map_icon_a
                            }
                        )
                    ).zIndex(98f)
                    .anchor(0.5f, 0.5f)
                    .position(LatLng(0.0,0.0)))
                markerB = it.addMarker(MarkerOptions().icon(
                    BitmapDescriptorFactory.fromResource(
                        when {
                            FlavorChecks.isUazFlavor(mapContext) -> R.drawable.map_icon_b_uaz
                            FlavorChecks.isBlackIconFlavor(mapContext) || FlavorChecks.isDarkIconFlavor(mapContext) || FlavorChecks.isMonoIconFlavor(mapContext) -> R.drawable.map_icon_b_black
                            else -> R.drawable.map_icon_b
                        })
                    ).visible(false)
                        .zIndex(99f)
                    .anchor(0.5f, 0.5f)
                    .position(LatLng(0.0,0.0)))
            }
            // All three markers start hidden at 0,0; z-index 98, 99 and 100 keeps the car above B
            // and B above A where they overlap.
            carMarker = it.addMarker(MarkerOptions().visible(false)
                .icon(
                    CarTypes.getCarIcon(App.carType, App.carModel)
                ).zIndex(100f)
                .anchor(0.5f, 0.5f)
                .position(LatLng(0.0,0.0)))

            // Draws any route that updateRoute stored before the map was ready.
            drawPolylines()
            drawPointMarkers()

            it.setOnMapClickListener { clickListener?.onTap() }
            // Returning true consumes the click, so the map's default marker centering and info
            // window do not happen.
            it.setOnMarkerClickListener {
                clickListener?.onTap()
                true
            }

            updateCamera()
        }

    }

    /**
     * Rebuilds routeLines, routePoints and allPoints from routeParts, walked from last element to
     * first, then redraws and reframes. Example: [STOP s, ROUTE r, PARKING p] is walked p, r, s.
     * p, at index 0, gets no marker; r opens a MOVEMENT line; s, at the final index, extends that
     * line to its start without a marker. START goes at p's start and, with no car, END at s's
     * start.
     */
    fun updateRoute(routeParts: List<HistoryItem>,
                    carPosition: LatLng?) {
        routeLines = emptyList()
        routePoints = emptyList()
        allPoints.clear()
        val lines = mutableListOf<RouteLine>()
        val points = mutableListOf<RoutePoint>()

        val firstType = routeParts.getOrNull(0)?.type

        // A single PARKING or STOP part skips this walk and is handled by the last branch below.
        if (routeParts.size > 1 || firstType == HistoryItem.StateType.ROUTE || firstType == HistoryItem.StateType.UNKNOWN) {
            routeParts.reversed().forEachIndexed { index, day ->
                if (day.type == UNKNOWN) {
                    // An UNKNOWN part becomes a two-point dashed segment, and only when both its
                    // start and end coordinates are present.
                    if (!day.isStartCoordsEmpty() && !day.isEndCoordsEmpty()) {
                        val unk = mutableListOf(
                            LatLng(day.startAddress.latitude.toDouble(), day.startAddress.longitude.toDouble()),
                            LatLng(day.endAddress.latitude.toDouble(), day.endAddress.longitude.toDouble())
                        )
                        lines.add(RouteLine(unk, SegmentType.UNKNOWN))
                        allPoints.addAll(unk)
                    }
                } else if (day.type == ROUTE) {
                    val routePoints = mutableListOf<LatLng>()
                    // Points are taken in reverse, and a point is dropped if either coordinate is
                    // zero; compareTo also treats 0.00 as zero.
                    day.points.reversed().forEach { p ->
                        (if (p.latitude.compareTo(BigDecimal.ZERO) != 0 && p.longitude.compareTo(BigDecimal.ZERO) != 0)
                            LatLng(p.latitude.toDouble(), p.longitude.toDouble()) else null
                        )?.let { routePoints.add(it) }
                    }
                    // Consecutive ROUTE parts merge into one MOVEMENT line; after an UNKNOWN
                    // segment a new line begins.
                    lines.lastOrNull()?.let {
                        if (it.type == MOVEMENT) it.points.addAll(routePoints)
                        else lines.add(RouteLine(routePoints.toMutableList(), MOVEMENT))
                    } ?: lines.add(RouteLine(routePoints.toMutableList(), MOVEMENT))
                    allPoints.addAll(routePoints)
                } else if (routeParts.size > 1){
                    // A parking or stop part extends the open movement line to its start address.
                    lines.lastOrNull()?.let {
                        if (it.type == MOVEMENT && !day.isStartCoordsEmpty()) {
                            it.points.add(LatLng(day.startAddress.latitude.toDouble(), day.startAddress.longitude.toDouble()))
                        }
                    }
                    // Indexes count in the reversed list, so the parts at both ends get no marker;
                    // only the stops in between do.
                    if (index != 0 && index != routeParts.size - 1 && !day.isStartCoordsEmpty()) {
                        points.add(RoutePoint(day.startAddress.latitude, day.startAddress.longitude,
                            if (day.type == PARKING) PointType.PARKING else PointType.STOP))
                        allPoints.add(LatLng(day.startAddress.latitude.toDouble(), day.startAddress.longitude.toDouble()))
                    }
                }
            }
        }

        // START uses the start address of routeParts' last element, whose coordinates are not
        // checked here.
        if (lines.isNotEmpty()) {
            routeParts.reversed().firstOrNull()?.let { day ->
                points.add(RoutePoint(day.startAddress.latitude, day.startAddress.longitude, START))
            }
        }

        // With a car position, the route ends at the car, and the last line is extended to it when
        // that line is a movement.
        if (carPosition != null) {
            allPoints.add(carPosition)
            points.add(RoutePoint(BigDecimal(carPosition.latitude), BigDecimal(carPosition.longitude), CAR))
            lines.lastOrNull()?.let { line ->
                if (line.type == MOVEMENT) line.points.add(carPosition)
            }
        } else if (lines.isNotEmpty()) {
            lines.last().points.lastOrNull()?.let {
                points.add(RoutePoint(BigDecimal(it.latitude), BigDecimal(it.longitude), END))
            }
        } else {
            // With no line and no car, only a first part of type PARKING or STOP with a start
            // coordinate is shown, as one marker.
            if (routeParts.isNotEmpty() && routeParts.first().type == PARKING && !routeParts.first().isStartCoordsEmpty()) {
                routeParts.first().let { first ->
                    points.add(RoutePoint(first.startAddress.latitude, first.startAddress.longitude, PointType.PARKING))
                    allPoints.add(LatLng(first.startAddress.latitude.toDouble(), first.startAddress.longitude.toDouble()))
                }
            } else if (routeParts.isNotEmpty() && routeParts.first().type == STOP && !routeParts.first().isStartCoordsEmpty()) {
                routeParts.first().let { first ->
                    points.add(RoutePoint(first.startAddress.latitude, first.startAddress.longitude, PointType.STOP))
                    allPoints.add(LatLng(first.startAddress.latitude.toDouble(), first.startAddress.longitude.toDouble()))
                }
            }
        }

        if (lines.isNotEmpty()) routeLines = lines
        if (points.size > 0) routePoints = points

        drawPointMarkers()
        drawPolylines()

        // One point is centered at zoom 14; two or more are framed by their bounds with 100 px
        // padding.
        if (allPoints.isNotEmpty()) {
            val update = when {
                allPoints.size == 1 -> CameraUpdateFactory.newLatLngZoom(
                    allPoints[0], 14f
                )
                else -> {
                    val builder = LatLngBounds.Builder()
                    allPoints.forEach { builder.include(it) }
                    CameraUpdateFactory.newLatLngBounds(builder.build(), 100)
                }
            }
            update?.let {
                updateCamera()
            }
            // Kept so that later updateCamera calls reapply this framing.
            pendingCameraUpdate = update
            updateCamera()

        }
    }

    /**
     * TabsScreen's calls for a day without data: while following, the map takes no gestures; the
     * route and its markers are hidden and the camera shows the car's last position.
     */
    fun setFollowMode(follow: Boolean) {
        // Only the flag and the gestures change here; the flag is also read when the map becomes
        // ready.
        mapInteractionLocked = follow
        map?.uiSettings?.isAllGesturesEnabled = !follow
    }

    fun showNoData() = hidePolylines()

    fun resetMarkers() = hideMarkers()

    fun showLocation(position: LatLng?) {
        position?.let { moveCameraTo(it) }
    }

    fun hidePolylines() {
        routePolylines.forEach { it.isVisible = false }
    }

    /**
     * Shows one polyline per non-empty segment, reusing routePolylines by index and creating
     * hidden ones with the theme's mapLine color. If there is no context or no polyline can be
     * added, drawing stops before setMapLoading.
     */
    fun drawPolylines() {
        hidePolylines()
        if (routeLines.isEmpty() || map == null) return

        routeLines.forEachIndexed { index, segment ->
            if (segment.points.isEmpty()) return@forEachIndexed
            val polyline = routePolylines.getOrNull(index) ?: map?.addPolyline(
                PolylineOptions().width(4f).color(AppUtils.getThemeValue(context ?: return, R.attr.mapLine)).visible(false)
            )?.also { routePolylines.add(it) } ?: return

            polyline.points = segment.points
            // A null pattern resets a reused polyline to a solid line.
            polyline.pattern = if (segment.type == SegmentType.UNKNOWN) dashPattern else null
            polyline.isVisible = true
        }
        setMapLoading(false)
    }

    /**
     * START, END and CAR use the three fixed markers; each PARKING or STOP takes the next pooled
     * marker through markerIndex, so markers left over from a longer earlier route stay hidden.
     */
    fun drawPointMarkers() {
        hideMarkers()
        if (routePoints.isEmpty() || map == null) return

        var markerIndex = 0
        setMapLoading(false)

        routePoints.forEach { point ->
            when (point.type) {
                PointType.START -> {
                    parkingMarker?.position = point.toLatLng()
                    parkingMarker?.isVisible = true
                }
                PointType.END -> {
                    markerB?.position = point.toLatLng()
                    markerB?.isVisible = true
                }
                PointType.CAR -> {
                    carMarker?.position = point.toLatLng()
                    carMarker?.isVisible = true
                }
                PointType.PARKING, PointType.STOP -> {
                    val marker = pointMarkers.getOrNull(markerIndex) ?: map?.addMarker(
                        MarkerOptions()
                            .anchor(0.5f, 0.5f)
                            .position(LatLng(0.0, 0.0))
                    )?.also { pointMarkers.add(it) }

                    // The icon is set every time because a pooled marker may have shown the other
                    // kind before.
                    marker?.setIcon(if (point.type == PointType.STOP) stopIcon else parkingIcon)
                    marker?.position = point.toLatLng()
                    marker?.isVisible = true
                    markerIndex++
                }
            }
        }
    }

    fun hideMarkers() {
        parkingMarker?.isVisible = false
        markerB?.isVisible = false
        carMarker?.isVisible = false
        pointMarkers.forEach { it.isVisible = false }
    }

    fun setMapLoading(isLoading: Boolean) {
        // requireView throws if this is called while the fragment has no view.
        val mapView = requireView().findViewById<FragmentContainerView>(R.id.map_view)
        mapView.visibility = if (isLoading) View.INVISIBLE else View.VISIBLE
    }

    fun updateCamera() {
        val mapView = requireView().findViewById<FragmentContainerView>(R.id.map_view)
        // Zero height means the container has not been laid out yet; the pending update waits for
        // a later call.
        if (mapView.height == 0) return
        // On a container 200 px tall or less, the camera centers on the last point at zoom 14
        // instead of the framing, and moveCameraTo makes that the new pending update.
        if (requireView().findViewById<FragmentContainerView>(R.id.map_view).height <= 200 && allPoints.isNotEmpty()) {
            allPoints.lastOrNull()?.let { moveCameraTo(it) }
        } else {
            pendingCameraUpdate?.let { map?.moveCamera(it) }
        }
    }

    enum class SegmentType { MOVEMENT, UNKNOWN }
    enum class PointType { START, END, PARKING, CAR, STOP }

    /**
     * points is mutable so that updateRoute can append to the last line.
     */
    data class RouteLine(val points: MutableList<LatLng>, val type: SegmentType)
    data class RoutePoint(
        val latitude: BigDecimal,
        val longitude: BigDecimal,
        val type: PointType
    ) {
        fun toLatLng() = LatLng(latitude.toDouble(), longitude.toDouble())
    }

    /**
     * onTap fires on any map tap and on any marker tap.
     */
    interface ClickListener {
        fun onTap()
    }
}
