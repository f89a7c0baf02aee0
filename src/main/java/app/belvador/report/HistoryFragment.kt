/*
 * Shows one day of a vehicle's history: a map route, a list of route items, a driving score and
 * fuel figures, spread over the child fragments of a ViewPager. Everything goes through loadData,
 * which clears the children and then fills them from demo assets or from the server. Server
 * results are cached per start-of-day key, and after each success the previous day is prefetched.
 * DateNavigationListener changes selectedDate and then calls loadData. Requests are kept as Rx
 * disposables, and most of them are cancelled in onPause. onCreateView must run before any use of
 * pagerAdapter, and loadData needs the fragment's view.
 */
package app.belvador.report

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager2.widget.ViewPager2
import app.squadron.App
import app.squadron.Network.request.CreateBelvaDorReportRequest
import app.squadron.Network.request.GetFuelReportsRequest
import app.squadron.Network.response.HistoryItem
import app.squadron.Network.response.HistoryItem.StateType
import app.squadron.util.AppUtils
import app.squadron.api.ApiClient
import app.squadron.api.ApiService
import app.database.AssetReader
import app.squadron.isuzu.R
import app.squadron.ui.history.adapter.HistoryPagerAdapter
import app.squadron.ui.history.ActivityRouteMap
import app.squadron.ui.history.HistoryMapFragment
import app.squadron.ui.history.models.DayBelvaDor
import app.squadron.ui.history.models.FuelData
import app.squadron.ui.history.models.HistoryRouteItem
import com.google.android.libraries.maps.model.LatLng
import com.google.android.material.tabs.TabLayoutMediator
import app.obrodex.format.StringFormatter
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class HistoryFragment : Fragment() {

    /**
     * Created in onCreateView, so getPagerAdapter called before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var pagerAdapter: HistoryPagerAdapter
    /**
     * Read once when the fragment is constructed, so a later change of App.demoMode does not
     * affect this instance.
     */
    val demoMode = App.demoMode
    /**
     * Demo-mode day relative to today: 0 is today and -1 is yesterday, which isAtMinDate treats as
     * the earliest day.
     */
    var dayOffset: Int = 0

    companion object {
        private const val DEFAULT_FLAG = 0

        fun getPagerAdapter(fragment: HistoryFragment) = fragment.pagerAdapter
    }

    private var loadingTimer: CountDownTimer? = null
    /**
     * Counts timer ticks for the progress bar, 12 points per tick. It is reset when loading ends,
     * on a forced load and by the date arrows.
     */
    var loadingTicks: Int = 0
    private var noDataShown: Boolean = false
    val isNoDataShown: Boolean get() = noDataShown
    /**
     * The history request for the day being shown; loadData disposes it first so a late answer for
     * another day cannot overwrite the screen.
     */
    private var requestDisposable: io.reactivex.rxjava3.disposables.Disposable = io.reactivex.rxjava3.internal.disposables.EmptyDisposable.INSTANCE
    /**
     * The running prefetch of the day before the shown day. lastRequestedDate records which day it
     * is for, so loadData can wait for it instead of asking twice.
     */
    private var previousDayDisposable: io.reactivex.rxjava3.disposables.Disposable = io.reactivex.rxjava3.internal.disposables.EmptyDisposable.INSTANCE
    private var lastRequestedDate: String? = null
    /**
     * Drawn and used to centre the map only while today is shown.
     */
    private var lastPosition: LatLng? = null
    fun setLastPosition(position: LatLng?) { lastPosition = position }
    /**
     * Earliest day the user may go back to; null means there is no lower bound outside demo mode.
     */
    var minDate: Date? = null
    /**
     * Only read when today is shown and the load is not forced. Set when today's score arrives;
     * while it is null the today branch in loadBelvaDor asks the server.
     */
    private var cachedDayStyle: DayBelvaDor? = null
    /**
     * The score request; loadBelvaDor disposes it before starting a new one.
     */
    private var dayRequestDisposable: io.reactivex.rxjava3.disposables.Disposable = io.reactivex.rxjava3.internal.disposables.EmptyDisposable.INSTANCE
    /**
     * Holds the history, prefetch and fuel requests so that onPause cancels them all at once.
     */
    private val compositeDisposable = io.reactivex.rxjava3.disposables.CompositeDisposable()

    private var historyItems: List<HistoryItem> = listOf()
    /**
     * Keyed by getFormattedDate(0, 0, 0) of the day. A prefetch may store an empty list here, and
     * a later visit then shows no data without a request.
     */
    private val itemsByDate = mutableMapOf<String, List<HistoryItem>>()
    private val belvaDorByDate = mutableMapOf<String, DayBelvaDor>()
    /**
     * Looked up under the same start-of-day key; loadData hands that key to FuelDataCallback.
     */
    val fuelByDate = mutableMapOf<String, FuelData>()
    var selectedDate: Date = Date()

    /**
     * Looked up on first use in the child fragment manager, so it needs the inflated layout, and
     * the cast throws if the map is missing.
     */
    internal val mapFragment by lazy {
        childFragmentManager.findFragmentById(R.id.map_view) as HistoryMapFragment
    }
    @JvmField val api = ApiClient.getRetrofit(0, true, true).create(ApiService::class.java)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The adapter is built before the view so that onViewCreated can attach it right away.
        pagerAdapter = HistoryPagerAdapter(this)
        val view = inflater.inflate(R.layout.fragment_history_new, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<ViewPager2>(R.id.view_pager).adapter = pagerAdapter
        TabLayoutMediator(view.findViewById(R.id.tab_layout), view.findViewById(R.id.view_pager)) { tab, position ->
            tab.text = getString(pagerAdapter.titleIds[position])
        }.attach()

        // Stays disabled until updateAdapters enables it outside demo mode.
        view.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).isEnabled = false
        view.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).setOnRefreshListener {
            // The swipe spinner is dropped at once because loadData shows its own loading overlay.
            view.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).isRefreshing = false
            loadData(true)
        }

        getMapFragment().clickListener = object : HistoryMapFragment.ClickListener {
            override fun onTap() {
                // With no data shown there are no items to open, so a tap is ignored.
                if (noDataShown) return
                val activity = requireContext()
                val title = getDateText()
                val position = if (isToday()) lastPosition else null
                // The items are passed through a static field, not through the intent; the car
                // position goes along only for today.
                ActivityRouteMap.pendingItems = historyItems
                val intent = Intent(activity, ActivityRouteMap::class.java)
                position?.let { intent.putExtra("arg_car_position", it) }
                intent.putExtra("arg_title", title)
                startActivity(intent)
            }
        }
        getMapFragment().apply {
            // The small map is locked and its gestures are off, so a touch opens the full route
            // screen instead of moving the map.
            mapInteractionLocked = true
            map?.uiSettings?.apply {
                setAllGesturesEnabled(false)
            }
        }
        view.findViewById<ImageView>(R.id.date_back).setOnClickListener(DateNavigationListener(DateNavigationListener.Companion.BACK, this))
        view.findViewById<ImageView>(R.id.date_forward).setOnClickListener(DateNavigationListener(DateNavigationListener.Companion.FORWARD, this))
        view.findViewById<ImageView>(R.id.calendar_icon).setOnClickListener(DateNavigationListener(DateNavigationListener.Companion.CALENDAR, this))
        view.findViewById<CardView>(R.id.update_button).setOnClickListener(DateNavigationListener(DateNavigationListener.Companion.UPDATE, this))
    }

    override fun onResume() {
        super.onResume()
        // Loads only when no items are held. This also covers a day that showed no data, or a
        // request cancelled by onPause, because loadData empties historyItems before it asks the
        // server.
        if (historyItems.isEmpty()) {
            loadData(false)
        }
    }

    override fun onPause() {
        super.onPause()
        // Clearing disposes the pending requests. A disposed prefetch then no longer blocks a new
        // request in loadData. The score request is not in this container.
        compositeDisposable.clear()
        loadingTimer?.cancel()
    }

    fun isAtMinDate(): Boolean {
        // Demo mode only allows yesterday and today, so yesterday is the bound.
        if (demoMode) return dayOffset == -1
        val min = minDate ?: return false
        val calendar = Calendar.getInstance()
        calendar.time = selectedDate
        val minDateCalendar = Calendar.getInstance()
        minDateCalendar.time = min
        // Compares day of year and year together, so day 60 of two different years does not match.
        return calendar.get(Calendar.DAY_OF_YEAR) == minDateCalendar.get(Calendar.DAY_OF_YEAR) &&
            calendar.get(Calendar.YEAR) == minDateCalendar.get(Calendar.YEAR)
    }

    /**
     * True when selectedDate falls on the current calendar day of the device's default time zone.
     */
    fun isToday(): Boolean {
        val calendar = Calendar.getInstance()
        calendar.time = selectedDate
        val now = Calendar.getInstance()
        return calendar.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR) &&
            calendar.get(Calendar.YEAR) == now.get(Calendar.YEAR)
    }

    private fun getMapFragment() = mapFragment

    override fun onLowMemory() {
        super.onLowMemory()
        // Only the history cache is dropped; score and fuel caches are kept.
        itemsByDate.clear()
    }

    private fun getDateText(): String {
        val resId = if (isToday()) {
            R.string.history_today
        } else {
            // In demo mode yesterday is decided by dayOffset alone, not by comparing calendar
            // days.
            val isYesterday = if (demoMode) {
                dayOffset == -1
            } else {
                val calendar = Calendar.getInstance()
                calendar.time = selectedDate
                val yesterday = Calendar.getInstance()
                yesterday.add(Calendar.DAY_OF_MONTH, -1)
                calendar.get(Calendar.DAY_OF_YEAR) == yesterday.get(Calendar.DAY_OF_YEAR) &&
                    calendar.get(Calendar.YEAR) == yesterday.get(Calendar.YEAR)
            }
            if (!isYesterday) {
                // Days older than yesterday are shown as a day.month.year date rather than a
                // label.
                return SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(selectedDate)
            }
            R.string.history_yesterday
        }
        return getString(resId)
    }

    fun loadData(force: Boolean) {
        // The arrows and the title are updated first, so they show the new selectedDate while data
        // is still loading.
        updateDateControls()
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).isEnabled = false
        requireView().findViewById<TextView>(R.id.no_data_title).visibility = View.GONE
        requireView().findViewById<CardView>(R.id.update_button).visibility = View.GONE

        // The child's fields are cleared even when it has no view yet; its widgets are cleared
        // only when its view exists.
        pagerAdapter.mainFragment.apply {
            showNoDataOnLoad = false
            mark = null
            fuelData = null
            items = listOf()
            if (view != null) {
                drivingBubble.setLoading(true)
                requireView().findViewById<TextView>(R.id.route_time).text = ""
                requireView().findViewById<TextView>(R.id.stops_time).text = ""
                requireView().findViewById<TextView>(R.id.unknown_time).text = ""
                requireView().findViewById<TextView>(R.id.mileage_text).text = ""
                requireView().findViewById<TextView>(R.id.mileage_text).text = ""
                requireView().findViewById<TextView>(R.id.consumption_value).text = ""
                requireView().findViewById<TextView>(R.id.avg_consumption_value).text = ""
                noConsumptionToday = false
                requireView().findViewById<TextView>(R.id.no_consumption_today).visibility = View.GONE
            }
        }
        pagerAdapter.routeFragment.apply {
            if (view != null) {
                adapter.apply {
                    items = listOf()
                    notifyDataSetChanged()
                }
            }
        }
        // The score panel is cleared here, and loadBelvaDor fills it again at the end of this
        // method.
        pagerAdapter.belvaDorFragment.reset()

        // Cancels the request for a day that is no longer shown before any new request starts.
        requestDisposable.dispose()
        noDataShown = false

        if (demoMode) {
            val gson = StringFormatter.createGson()
            // dayOffset -1 picks the yesterday asset; any other value picks the today asset.
            val resId =
                if (dayOffset == -1) R.string.history_demo_yesterday_asset else R.string.history_demo_today_asset
            historyItems =
                gson.fromJson(
                    AssetReader.readAsset(requireContext(), getString(resId)),
                    HistoryItemListToken().type
                )
            if (resId == R.string.history_demo_today_asset) {
                // Demo dates contain the placeholder "today"; items that have not started yet are dropped
                val df = AppUtils.createIsoFormat()
                val current = Date().time
                val today = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
                historyItems = historyItems.mapNotNull { item ->
                    val dateStart = df.parse(item.startDate.replace("today", today))!!
                    val start = dateStart.time
                    val dateEnd = df.parse(item.endDate.replace("today", today))!!
                    val end = dateEnd.time
                    // Trace with now 10:00: an item from 11:00 is dropped, an item 09:00–09:30 is
                    // kept as it is, and an item 09:00–11:00 is still running, so its end becomes
                    // selectedDate. The middle case also keeps an item that starts exactly now. A
                    // date that cannot be parsed throws at the parse calls above.
                    when {
                        current < start -> null
                        start + 1 > current || end <= current -> item.copy(
                            startDate = df.format(dateStart),
                            endDate = df.format(dateEnd)
                        )

                        else -> item.copy(
                            startDate = df.format(dateStart),
                            endDate = df.format(selectedDate)
                        )
                    }
                }
            }
            // Demo data is local, so the route is drawn and loading is ended at once.
            updateAdapters()
            setLoading(false)
        } else {
            // Only a forced load restarts the progress; otherwise the ticks go on from their
            // current value.
            if (force) {
                loadingTicks = 0
            }
            // Start of the selected day; it is the request start and also the cache key.
            val dateFrom = getFormattedDate(0, 0, 0)
            when {
                force || !itemsByDate.containsKey(dateFrom) -> {
                    // Skips a second request only when a prefetch for this same day is still
                    // running and the load is not forced. That prefetch then sees the selected day
                    // equal to its own and hands its result to applyLoadedItems.
                    if (previousDayDisposable.isDisposed() || dateFrom != lastRequestedDate || force) {
                        previousDayDisposable.dispose()
                        // Emptied before the request, so onResume reloads if this request is
                        // cancelled before it answers.
                        historyItems = listOf()
                        requestDisposable = fetchHistory(dateFrom, getFormattedDate(23, 59, 59))
                            .doOnSubscribe { setLoading(true) }
                            .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribe(
                                { items ->
                                    setLoading(false)
                                    // An empty answer is not cached, so coming back to this day
                                    // asks the server again.
                                    if (items.isEmpty()) {
                                        showNoData()
                                    } else {
                                        historyItems = items
                                        itemsByDate[dateFrom] = items
                                        updateAdapters()
                                        // Fetches yesterday relative to the shown day, ready for
                                        // the back arrow.
                                        prefetchPreviousDay()
                                    }
                                },
                                { error ->
                                    error.printStackTrace()
                                    showNoData()

                                    // The error toast appears only while this fragment is the
                                    // visible page.
                                    if (isMenuVisible) AppUtils.showToast(
                                        context,
                                        getString(R.string.server_side_error)
                                    )
                                }
                            )
                        compositeDisposable.add(requestDisposable)
                    } else {
                        // Only the loading state is shown here; the running prefetch fills the
                        // screen when it answers.
                        setLoading(true)
                    }
                }

                else -> {
                    // The key was checked in the when condition just above, so the !! cannot fail
                    // here.
                    historyItems = itemsByDate[dateFrom]!!
                    if (historyItems.isEmpty()) {
                        showNoData()
                    } else {
                        updateAdapters()
                        setLoading(false)
                        prefetchPreviousDay()
                    }
                }
            }
        }
        // The score loads on every call, whatever the outcome of the history request.
        loadBelvaDor(forced = force)
        if (isToday()) {
            pagerAdapter.mainFragment.apply {
                // For today no fuel request is made; the main page gets only this flag.
                noConsumptionToday = true
                if (view != null) updateSummary()
            }
        } else if (demoMode) {
            pagerAdapter.mainFragment.setFuelData(
                if (isToday()) FuelData(4, 15.3F)
                else FuelData(1, 17.5F)
            )
        } else {
            val dateKey = getFormattedDate(0, 0, 0)
            // Fuel for a past day is requested once and served from the cache afterwards unless
            // the load is forced.
            if (!force && fuelByDate.contains(dateKey)) {
                pagerAdapter.mainFragment.setFuelData(fuelByDate[dateKey]!!)
            } else {
                api.getFuelReports(
                    GetFuelReportsRequest(
                        listOf(App.vehicleId),
                        dateKey,
                        getFormattedDate(23, 59, 59),
                        1439
                    )
                )
                    .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(
                        FuelDataCallback(this, dateKey),
                        { error -> error.printStackTrace() }
                    ).run {
                        // Tracked so that onPause cancels a pending fuel request.
                        compositeDisposable.add(this)
                    }
            }
        }
    }

    /**
     * Items are filtered and their dates moved to local time by HistoryItemMapper on the io
     * scheduler; each caller picks the thread it observes on.
     */
    private fun fetchHistory(dateFrom: String, dateTo: String): io.reactivex.rxjava3.core.Single<List<HistoryItem>> =
        api.getLocationHistory(App.vehicleId, dateFrom, dateTo)
            .map(HistoryItemMapper)
            .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())

    fun showNoData() {
        // The map is cleared and centred only when a last car position is known; otherwise it
        // keeps what it showed.
        lastPosition?.also {
            getMapFragment().hidePolylines()
            getMapFragment().hideMarkers()
            getMapFragment().moveCameraTo(it)
            getMapFragment().setMapLoading(false)
        }
        setLoading(false)
        requireView().findViewById<TextView>(R.id.no_data_title).visibility = View.VISIBLE
        requireView().findViewById<CardView>(R.id.update_button).visibility = View.VISIBLE
        // Blocks map taps until the next loadData.
        noDataShown = true

        pagerAdapter.mainFragment.apply {
            showNoDataOnLoad = true
            items = listOf()
            if (view != null) showNoData()
        }
        pagerAdapter.routeFragment.apply {
            showNoDataOnLoad = true
            if (view != null) showNoData()
        }
    }

    private fun loadBelvaDor(forced: Boolean) {
        dayRequestDisposable.dispose()
        // The score is looked up in this order: the today cache, then fixed demo values, then the
        // per-date cache, and only then the server. Forced loads skip both caches.
        if (!forced && isToday() && cachedDayStyle != null) {
            cachedDayStyle?.run {
                pagerAdapter.belvaDorFragment.setMarks(this)
                pagerAdapter.mainFragment.setMark(mark)
            }
            return
        } else if (demoMode) {
            pagerAdapter.belvaDorFragment.setMarks(DayBelvaDor(100.0, 0, 0, 0, 0, 0))
            pagerAdapter.mainFragment.setMark(100.0)
            return
        } else {
            val dateKey = getFormattedDate(0, 0, 0)
            if (!forced && belvaDorByDate.containsKey(dateKey)) {
                belvaDorByDate[dateKey]!!.let { style ->
                    pagerAdapter.belvaDorFragment.setMarks(style)
                    pagerAdapter.mainFragment.setMark(style.mark)
                }
                return
            }
            (if (isToday()) {
                // The created report is polled until this deadline
                val timeoutAt = System.currentTimeMillis() + 30_000
                // For today a report is first created for the whole day and then polled, while
                // past days read a finished daily report by date.
                api.createBelvaDorReport(
                    App.vehicleId,
                    CreateBelvaDorReportRequest(
                        dateKey,
                        getFormattedDate(23, 59, 59)
                    )
                ).flatMap(ReportPollFunction<Any, Any>(this, timeoutAt) as io.reactivex.rxjava3.functions.Function<app.squadron.Network.response.CreateBelvaDorReportResponse, io.reactivex.rxjava3.core.Single<app.squadron.Network.response.BelvaDorReportResponse>>)
            } else {
                // The past-day request names the day in local time as yyyy-MM-dd.
                val cal = Calendar.getInstance(TimeZone.getDefault())
                cal.time = selectedDate
                api.getDailyBelvaDorReport(
                    App.vehicleId,
                    SimpleDateFormat(
                        "yyyy-MM-dd",
                        Locale.getDefault()
                    ).format(cal.time)
                )
            })
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(
                    { report ->
                        var marks = BigDecimal(100)
                        // One counter per event type ordinal 0–4; a null type or a larger ordinal
                        // is not counted.
                        val events = IntArray(5)
                        report.periods.forEach { period ->
                            period.events.forEach { event ->
                                event.eventType?.ordinal?.let { ordinal ->
                                    if (ordinal in events.indices) {
                                        events[ordinal]++
                                    }
                                }
                            }
                            // The score starts at 100 and adds each period's five mark components,
                            // with null counted as zero. After clamping to 0–100, components that
                            // sum to -7.5 give 92.5, and a sum of +20 still gives 100.
                            period.marks?.also { _marks ->
                                marks = marks.add(_marks.incorrectStarts ?: BigDecimal.ZERO)
                                    .add(_marks.aggressiveAccelerations ?: BigDecimal.ZERO)
                                    .add(_marks.aggressiveBraking ?: BigDecimal.ZERO)
                                    .add(_marks.aggressiveTurns ?: BigDecimal.ZERO)
                                    .add(_marks.barriers ?: BigDecimal.ZERO)
                            }
                        }

                        val value = marks.toDouble().coerceIn(0.0..100.0)
                        // Every result is cached under its date, today's included, and is read
                        // back by later unforced loads.
                        belvaDorByDate[dateKey] = DayBelvaDor(
                            value,
                            events[0],
                            events[1],
                            events[2],
                            events[3],
                            events[4]
                        ).also {
                            // Today's score is also kept in cachedDayStyle, which the first branch
                            // above checks.
                            if (isToday()) cachedDayStyle = it
                            pagerAdapter.belvaDorFragment.setMarks(it)
                            pagerAdapter.mainFragment.setMark(value)
                        }
                    },
                    { error ->
                        error.printStackTrace()
                        // On failure the main page gets -1.0 instead of a score, and the score
                        // panel is cleared and marked as still waiting.
                        pagerAdapter.mainFragment.setMark(-1.0)
                        pagerAdapter.belvaDorFragment.apply {
                            reset()
                            hasPendingMarks = true
                            if (view != null) drivingBubble.showNoData()
                        }
                    }
                ).run {
                    // Not added to compositeDisposable; it is only cancelled by the next
                    // loadBelvaDor call.
                    dayRequestDisposable = this
                }
        }
    }

    /**
     * Builds a timestamp on selectedDate with the given time of day, shifted back one day when
     * prevDay is set. For example (23, 59, 59) gives the last second of the day. Cache keys only
     * match when both sides use (0, 0, 0).
     */
    private fun getFormattedDate(
        hour: Int,
        min: Int,
        sec: Int,
        prevDay: Boolean = false
    ): String {
        val cal = Calendar.getInstance(TimeZone.getDefault())
        cal.time = selectedDate
        cal.set(Calendar.HOUR_OF_DAY, hour)
        cal.set(Calendar.MINUTE, min)
        cal.set(Calendar.SECOND, sec)
        if (prevDay) {
            cal.add(Calendar.DAY_OF_MONTH, -1)
        }
        return AppUtils.formatIsoDate(cal.time)
    }

    private fun prefetchPreviousDay() {
        // There is nothing to prefetch before the earliest allowed day.
        if (isAtMinDate()) return

        val dateFrom = getFormattedDate(0, 0, 0, prevDay = true)
        // Returns early when the same day is already being fetched or is cached, so repeated calls
        // send no duplicate requests.
        if ((!previousDayDisposable.isDisposed() && dateFrom == lastRequestedDate) ||
            itemsByDate.containsKey(dateFrom)
        ) {
            return
        }

        previousDayDisposable.dispose()
        // Recorded before the request so loadData can tell which day the running prefetch is for.
        lastRequestedDate = dateFrom

        previousDayDisposable = fetchHistory(
            dateFrom,
            getFormattedDate(23, 59, 59, prevDay = true)
        ).observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(
                { items ->
                    if (getFormattedDate(0, 0, 0) == dateFrom) {
                        applyLoadedItems(dateFrom, items)
                    } else {
                        itemsByDate[dateFrom] = items
                    }
                },
                { _ ->
                    if (getFormattedDate(0, 0, 0) == dateFrom) {
                        showNoData()
                        if (isMenuVisible) AppUtils.showToast(
                            context,
                            getString(R.string.server_side_error)
                        )
                    }
                }
            )
        compositeDisposable.add(previousDayDisposable)
    }

    /**
     * Same steps as the success path in loadData. Because it prefetches again, walking back day by
     * day keeps one day loaded ahead.
     */
    fun applyLoadedItems(dateFrom: String, items: List<HistoryItem>) {
        setLoading(false)
        if (items.isEmpty()) {
            showNoData()
        } else {
            historyItems = items
            itemsByDate[dateFrom] = items
            updateAdapters()
            prefetchPreviousDay()
        }
    }

    private fun updateAdapters() {
        // Pull-to-refresh works only on real data, since demo data comes from assets.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).isEnabled = !demoMode

        // The car position is added to the route only for today.
        getMapFragment().updateRoute(historyItems, if (isToday()) lastPosition else null)

        pagerAdapter.routeFragment.run {
            showNoDataOnLoad = false
            adapter.apply {
                // Each of the four known states becomes its own list row, a missing address
                // becomes an empty string, and any other type is left out.
                items = historyItems.mapNotNull { item ->
                    when (item.type) {
                        StateType.ROUTE -> HistoryRouteItem.HistoryRouteItemRoute(
                            item.startAddress.address ?: "",
                            item.startDate,
                            item.endAddress.address ?: "",
                            item.endDate,
                            item.distance
                        )

                        StateType.PARKING -> HistoryRouteItem.HistoryRouteItemParking(
                            item.startDate,
                            item.endDate
                        )

                        StateType.STOP -> HistoryRouteItem.HistoryRouteItemStop(
                            item.startDate,
                            item.endDate
                        )

                        StateType.UNKNOWN -> HistoryRouteItem.HistoryRouteItemUnknown(
                            item.startDate,
                            item.endDate
                        )

                        else -> null
                    }
                }
                notifyDataSetChanged()
            }
            if (view != null) {
                requireView().findViewById<TextView>(R.id.no_data).visibility = View.GONE
                requireView().findViewById<RecyclerView>(R.id.recycler_view).visibility =
                    View.VISIBLE
            }
        }
        pagerAdapter.mainFragment.run {
            showNoDataOnLoad = false
            items = historyItems
            if (view != null) updateSummary()
        }
    }

    /**
     * Hiding or showing the overlay always cancels the previous timer, so only one timer runs at a
     * time.
     */
    fun setLoading(loading: Boolean) {
        requireView().findViewById<Group>(R.id.loading_group).visibility = if (loading) View.VISIBLE else View.GONE
        loadingTimer?.cancel()

        if (loading) {
            context?.also { ctx ->
                requireView().findViewById<View>(R.id.loading_overlay)
                    .setBackgroundColor(ctx.getColor(R.color.white))
            }

            // An 8-second timer with 1-second ticks. After the 4th tick the overlay turns
            // semi-transparent, and the bar shows 12 per tick, so 5 ticks from zero give 60.
            object : CountDownTimer(8000, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    loadingTicks++
                    if (loadingTicks == 4) {
                        context?.also { ctx ->
                            requireView().findViewById<View>(R.id.loading_overlay)
                                .setBackgroundColor(ctx.getColor(R.color.white_transparent))
                        }
                    }
                    requireView().findViewById<ProgressBar>(R.id.loading_progress).progress = (12 * loadingTicks)
                }

                override fun onFinish() {
                }
            }.also {
                loadingTimer = it
            }.start()
        } else {
            // The ticks restart from zero for the next load.
            loadingTicks = 0
        }
        if (loading) {
            // Only the start of loading is passed to the map here; showNoData ends the map's
            // loading state.
            getMapFragment().setMapLoading(true)
        }
    }

    fun updateDateControls() {
        // The arrows are greyed at the same bounds where DateNavigationListener ignores taps:
        // today for forward, the earliest day for back.
        requireView().findViewById<ImageView>(R.id.date_forward)
            .setColorFilter(
                resources.getColor(
                    if (isToday()) R.color.gray_transparent else R.color.black,
                    context?.theme
                )
            )
        requireView().findViewById<ImageView>(R.id.date_back)
            .setColorFilter(
                resources.getColor(
                    if (isAtMinDate()) R.color.gray_transparent else R.color.black,
                    context?.theme
                )
            )

        requireView().findViewById<TextView>(R.id.date_text).text = getDateText()
    }

    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        // Reports this screen through StringFormatter.trackClassName each time it becomes the
        // visible page.
        if (menuVisible)
            StringFormatter.trackClassName(
                HistoryFragment::class.java,
                "this.javaClass.simpleName",
                "CarDetailsHistory"
            )
    }
}
