/*
 * Shows dealers on a Google map inside a ScreenDealersFord activity, with a details card for the
 * tapped dealer and buttons that hand its position to navigation apps. onCreateView builds the
 * marker icons, and onViewCreated requests the map and fills the navigation row. onMapReady then
 * subscribes for the activity's first dealer list and wires the marker and map clicks. onResume
 * fetches the first usable user location once and subscribes to tag changes, which show or hide
 * dealer markers; onPause disposes that tag subscription again. Views are looked up through a
 * per-fragment cache that is cleared together with the view.
 */
package app.squadron.handlers

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment

import app.squadron.isuzu.R
import app.squadron.models.Dealer
import app.squadron.ui.ScreenDealersFord

import com.google.android.libraries.maps.CameraUpdateFactory
import com.google.android.libraries.maps.GoogleMap
import com.google.android.libraries.maps.MapsInitializer
import com.google.android.libraries.maps.OnMapReadyCallback
import com.google.android.libraries.maps.SupportMapFragment
import com.google.android.libraries.maps.model.BitmapDescriptor
import com.google.android.libraries.maps.model.BitmapDescriptorFactory
import com.google.android.libraries.maps.model.LatLng
import com.google.android.libraries.maps.model.Marker
import com.google.android.libraries.maps.model.MarkerOptions
import com.mapbox.geojson.Point

import app.squadron.util.AppUtils
import app.squadron.dialogs.NavigationHelper
import app.squadron.dialogs.NavigationApps

class DealersFordMapFragment : Fragment(), OnMapReadyCallback {

    /**
     * Null until onMapReady; while it is null, updateUserMarker and showDealers do nothing.
     */
    var map: GoogleMap? = null
    /**
     * Holds the subscriptions started here. onPause removes the tag subscription from it, and
     * CompositeDisposable.remove also disposes what it removes.
     */
    val disposables = io.reactivex.rxjava3.disposables.CompositeDisposable()

    var dealers: List<Dealer> = emptyList()
    /**
     * Built by showDealers, one marker per entry of dealers, each tagged with its Dealer; the tag
     * filter walks this list.
     */
    var dealerMarkers: List<Marker> = emptyList()

    /**
     * The tag subscription of the current resume, kept apart so that onPause can dispose just it
     * while the other subscriptions stay in disposables.
     */
    private var tagsDisposable: io.reactivex.rxjava3.disposables.Disposable? = null

    var selectedDealer : Dealer? = null
    /**
     * The marker currently drawn red; on a new selection it is set back to blue before the new one
     * turns red.
     */
    var selectedMarker : Marker? = null

    /**
     * A value of 0.0 in either coordinate counts as an unknown location, the same rule that
     * HasCoordinatesFilter, updateUserMarker and RouteClickListener apply.
     */
    var userLatitude = 0.0
    var userLongitude = 0.0

    /**
     * Created in onCreateView after MapsInitializer has run, so both exist before any marker or
     * click handler uses them.
     */
    lateinit var blueIcon : BitmapDescriptor
    lateinit var redIcon : BitmapDescriptor

    override fun onDestroyView() {
        super.onDestroyView()
        // The cached views belong to the destroyed hierarchy; clearing the cache makes the next
        // lookup search the new view.
        viewCache?.clear()
    }

    override fun onPause() {
        super.onPause()
        tagsDisposable?.let { disposables.remove(it) }
        tagsDisposable = null
    }

    override fun onMapReady(map: GoogleMap) {
        this.map = map
        (activity as ScreenDealersFord?)?.let { activity ->
            // first dealer list only, observed on the scheduler
            val scheduler = io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread()
            // A success goes to DealerMarkersConsumer with this fragment, and errors are printed;
            // completion without an item runs the empty action.
            val observer = io.reactivex.rxjava3.internal.operators.maybe.MaybeCallbackObserver<List<Dealer>>(DealerMarkersConsumer(this@DealersFordMapFragment), PrintErrorConsumer.PRINT_PLAIN, io.reactivex.rxjava3.internal.functions.Functions.EMPTY_ACTION)
            // NullPointerExceptions pass through unchanged and fatal errors are rethrown by
            // throwIfFatal. Any other throwable becomes the cause of a new NullPointerException,
            // and the outer block applies the same rule to anything that escapes the inner one.
            try {
                try {
                    activity.dealers.elementAt(0L).observeOn(scheduler).subscribe(observer)
                } catch (e: NullPointerException) {
                    throw e
                } catch (e: Throwable) {
                    io.reactivex.rxjava3.exceptions.Exceptions.throwIfFatal(e)
                    throw NullPointerException("subscribeActual failed").apply { initCause(e) }
                }
            } catch (e: NullPointerException) {
                throw e
            } catch (e: Throwable) {
                io.reactivex.rxjava3.exceptions.Exceptions.throwIfFatal(e)
                throw NullPointerException("subscribeActual failed").apply { initCause(e) }
            }
            // Registered so that this subscription is held with the fragment's others.
            disposables.add(observer)
        }

        // A marker without a Dealer tag, such as the user marker, changes nothing. Returning true
        // consumes the click, so the map skips its default camera move and info window.
        map.setOnMarkerClickListener { marker ->
            val dealer = marker.tag as Dealer?
            dealer?.let {
                selectedMarker?.setIcon(blueIcon)
                selectedMarker = marker
                selectedMarker?.setIcon(redIcon)

                selectedDealer = dealer
                (findViewById(R.id.stationName) as TextView).text = dealer.name
                (findViewById(R.id.stationAddress) as TextView).text = dealer.address
                (findViewById(R.id.stationNumber) as TextView).text = dealer.phone
                (findViewById(R.id.stationWebsite) as TextView).text = dealer.site

                (findViewById(R.id.detailsCard) as CardView).visibility = View.VISIBLE
            }
            true
        }

        // This only restores the blue icon and hides the card; selectedMarker and selectedDealer
        // keep their values, and the route buttons still use selectedDealer.
        map.setOnMapClickListener {
            selectedMarker?.setIcon(blueIcon)
            (findViewById(R.id.detailsCard) as CardView).visibility = View.GONE
        }

        map.uiSettings?.isRotateGesturesEnabled = false
        // Places the user marker if a location arrived before the map was ready.
        updateUserMarker()
    }

    override fun onResume() {
        super.onResume()
        (activity as ScreenDealersFord?)?.let { activity ->
            if (userLatitude == 0.0 || userLongitude == 0.0) {
                // first distinct location with non-zero coordinates
                val observer = io.reactivex.rxjava3.internal.operators.maybe.MaybeCallbackObserver(io.reactivex.rxjava3.functions.Consumer<Point> { point ->
                    userLatitude = point.latitude()
                    userLongitude = point.longitude()
                    updateUserMarker()
                }, PrintErrorConsumer.PRINT_PLAIN, io.reactivex.rxjava3.internal.functions.Functions.EMPTY_ACTION)
                // Runs only while no location is known, so once a fix has arrived, later resumes
                // skip it. Exceptions raised while subscribing are handled as in onMapReady.
                try {
                    try {
                        // Example: a point of (0.0, 30.5) is dropped by the filter, while a later
                        // (50.4, 30.5) sets both fields and moves the camera.
                        activity.location.distinctUntilChanged().filter(HasCoordinatesFilter).elementAt(0L).subscribe(observer)
                    } catch (e: NullPointerException) {
                        throw e
                    } catch (e: Throwable) {
                        io.reactivex.rxjava3.exceptions.Exceptions.throwIfFatal(e)
                        // Reports the failure to the global RxJava error handler before it is
                        // wrapped.
                        io.reactivex.rxjava3.plugins.RxJavaPlugins.onError(e)
                        throw NullPointerException("Actually not, but can't throw other exceptions due to RS").apply { initCause(e) }
                    }
                } catch (e: NullPointerException) {
                    throw e
                } catch (e: Throwable) {
                    io.reactivex.rxjava3.exceptions.Exceptions.throwIfFatal(e)
                    throw NullPointerException("subscribeActual failed").apply { initCause(e) }
                }
                disposables.add(observer)
            }

            // A new subscription is made on every resume and disposed in onPause, so each resume
            // gets its own tag subscription.
            activity.tags.subscribe({ tags ->
                if (tags.isNotEmpty()) {
                    // partition puts markers whose dealer offers at least one selected tag's label
                    // into first, and all others, including markers without a Dealer, into second.
                    // Example: a tag labelled A with dealer services [A, B] keeps the marker
                    // visible, while services [C] hide it.
                    val toShowAndHide = dealerMarkers.partition {
                        val dealer = (it as Marker).tag as Dealer?
                        var canBeShown = false
                        dealer?.let {
                            if (tags.isNotEmpty()) {
                                for (item in tags) {
                                    if (it.services.contains(item.label)) {
                                        canBeShown = true
                                        break
                                    }
                                }
                            }
                        }
                        canBeShown
                    }
                    for (marker in toShowAndHide.first) {
                        marker.isVisible = true
                    }
                    for (marker in toShowAndHide.second) {
                        marker.isVisible = false
                    }
                } else {
                    // With no selected tags nothing is filtered, so every dealer marker shows.
                    for (marker in dealerMarkers) {
                        marker.isVisible = true
                    }
                }
            }, PrintErrorConsumer.PRINT_ALT, io.reactivex.rxjava3.internal.functions.Functions.EMPTY_ACTION)
                .let { tagsDisposable = it; disposables.add(it) }
        }
    }

    private var viewCache: HashMap<Int, View?>? = null
    /**
     * Looks an id up in the current view and keeps the result. A null result is not kept and is
     * searched again on the next call. On first use the cache is created, and the call repeats on
     * it.
     */
    private fun findCachedViewById(key: Int): View? {
        viewCache?.let {
            if (!it.containsKey(key) || it.get(key) == null) {
                it.put(key, view?.findViewById(key))
            }
        } ?: run {
            viewCache = HashMap()
            return findCachedViewById(key)
        }
        return viewCache!![key]
    }

    private fun findViewById(key: Int) = findCachedViewById(key)

    /**
     * Adds the user marker with a very high zIndex so it draws above the dealer markers, then
     * centres the camera there at zoom 8 (DEFAULT_ZERO 0 plus 8).
     */
    fun updateUserMarker() {
        if (userLatitude != 0.0 && userLongitude != 0.0) {
            map?.addMarker(MarkerOptions()
                .zIndex(1000000f)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_icon_user))
                .position(LatLng(userLatitude, userLongitude)))
            map?.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(userLatitude, userLongitude), DEFAULT_ZERO.toFloat() + 8))
        }
    }

    /**
     * One blue marker per dealer, tagged with its Dealer so that clicks and the tag filter can
     * find it.
     */
    fun showDealers() {
        // Without a map no markers are created, and dealerMarkers keeps its previous value.
        val map = map ?: return
        dealerMarkers = dealers.map { dealer ->
            map.addMarker(MarkerOptions().icon(blueIcon).position(LatLng(dealer.lat, dealer.lng))).apply { tag = dealer }
        }
    }

    companion object {
        /**
         * Used both as the zero width of the weighted navigation items and as the base of the
         * camera zoom.
         */
        const val DEFAULT_ZERO = 0
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Must run before BitmapDescriptorFactory is used for the icons below.
        MapsInitializer.initialize(context)
        blueIcon = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE)
        redIcon = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)
        return inflater.inflate(R.layout.fragment_map_dealers_ford, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (childFragmentManager.findFragmentById(R.id.mapView) as SupportMapFragment).getMapAsync(this)

        // The route row is filled and made visible only when at least one navigation app is
        // returned; otherwise routeBlock keeps its layout visibility.
        val aps = NavigationApps.getNavigationApps(requireContext())
        if (aps.isNotEmpty()) {
            // A width of 0 with weight 1 gives every app item an equal share of the row.
            val params = LinearLayout.LayoutParams(DEFAULT_ZERO, ViewGroup.LayoutParams.WRAP_CONTENT)
            params.weight = 1f

            val divParams = LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.WRAP_CONTENT)
            val inflater = requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

            // A 1-pixel-wide divider goes before every item except the first, so three apps get
            // two dividers.
            aps.forEachIndexed { ix, it ->
                if (ix > 0) {
                    val divider = inflater.inflate(R.layout.view_divider_vertical, findViewById(R.id.navigators_block) as LinearLayout?, false)
                    (findViewById(R.id.navigators_block) as LinearLayout).addView(divider, divParams)
                }
                val item = inflater.inflate(R.layout.view_navigation_app, findViewById(R.id.navigators_block) as LinearLayout?, false)
                item.findViewById<TextView>(R.id.navigation_name).setText(it.getNameResId())
                item.findViewById<ImageView>(R.id.navigation_icon).setImageResource(it.getIconResId())
                (findViewById(R.id.navigators_block) as LinearLayout).addView(item, params)
                // Each item opens the selected dealer in its own navigation app.
                item.setOnClickListener(RouteClickListener(it, this))
            }

            (findViewById(R.id.navigators_block) as LinearLayout).invalidate()
            (findViewById(R.id.routeBlock) as LinearLayout).visibility = View.VISIBLE
        }

        (findViewById(R.id.stationNumber) as TextView).setOnClickListener(DealerContactClickListener(0, this))
        (findViewById(R.id.stationWebsite) as TextView).setOnClickListener(DealerContactClickListener(1, this))
    }

    /**
     * Does nothing until a dealer is selected. With a known user location it asks for a route from
     * there; otherwise it passes just the dealer's position.
     */
    class RouteClickListener constructor(private val option: NavigationHelper, private val fragment: DealersFordMapFragment) : View.OnClickListener {

        override fun onClick(v: View) {
            fragment.selectedDealer?.let { dealer ->
                val intent = if (fragment.userLatitude != 0.0 && fragment.userLongitude != 0.0) {
                    option.createRouteIntent(fragment.userLatitude, fragment.userLongitude, dealer.lat, dealer.lng)
                } else {
                    option.createIntent(dealer.lat, dealer.lng)
                }
                fragment.startActivity(intent)
            }
        }
    }

    /**
     * Drops points with a latitude or longitude of 0.0, which the fragment treats as no location.
     */
    object HasCoordinatesFilter : io.reactivex.rxjava3.functions.Predicate<Point> {
        override fun test(point: Point): Boolean {
            return point.latitude() != 0.0 && point.longitude() != 0.0
        }
    }

    /**
     * Mode 0 dials the number shown in stationNumber, mode 1 opens the text of stationWebsite in a
     * browser, and any other value does nothing.
     */
    class DealerContactClickListener(private val mode: Int, private val fragment: DealersFordMapFragment) : View.OnClickListener {
        override fun onClick(v: View?) {
            when(mode) {
                0 -> {
                    val number = (fragment.findViewById(R.id.stationNumber) as TextView).text.toString()
                    // A blank number opens nothing.
                    if (number.isNotBlank()) {
                        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$number"))
                        // If no activity can handle the intent, an error alert is shown and the
                        // stack trace printed instead of the exception propagating.
                        try {
                            fragment.startActivity(intent)
                        } catch(e: Throwable) {
                            AppUtils.showAlert(fragment.context, fragment.getString(R.string.error), fragment.getString(R.string.dealers_cannot_find_app))
                            e.printStackTrace()
                        }
                    }
                }
                1 -> {
                    var url = (fragment.findViewById(R.id.stationWebsite) as TextView).text.toString()
                    if (!url.startsWith("http")) {
                        url = "http://" + url
                    }
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    try {
                        fragment.startActivity(intent)
                    } catch (e: Throwable) {
                        AppUtils.showAlert(fragment.context, fragment.getString(R.string.error), fragment.getString(R.string.dealers_cannot_find_app))
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    /**
     * The error callback for the Rx subscriptions above; both shared instances print the stack
     * trace and do nothing else.
     */
    class PrintErrorConsumer(private val mode: Int) : io.reactivex.rxjava3.functions.Consumer<Throwable> {
        companion object {
            val PRINT_PLAIN = PrintErrorConsumer(0)
            val PRINT_ALT = PrintErrorConsumer(1)
        }

        override fun accept(t: Throwable) {
            t.printStackTrace()
        }
    }
}
