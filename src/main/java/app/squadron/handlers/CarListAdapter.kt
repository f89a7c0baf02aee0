/*
 * Binds a list of CarListItem rows to a RecyclerView, where each row is a screen header, a car
 * card, an "add"/"end audit" tile or a poll banner. getItemViewType sorts rows by their vehicleID
 * and flags, onCreateViewHolder inflates the matching layout into one of four inner holder
 * classes, and onBindViewHolder fills each holder from its item. Holders are recycled, so every
 * bind resets each view it touches, such as visibility, text, colour filter and drawable. New
 * lists arrive through updateItems, which diffs them against the current items using
 * CarItemDiffCallback.
 */
package app.squadron.handlers

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import app.database.AssetReader
import app.squadron.App
import app.squadron.dialogs.CarTypes
import app.squadron.isuzu.R
import app.squadron.ui.CarListItem
import app.squadron.ui.StatsBubble
import app.squadron.ui.adapters.BaseDiffAdapter
import app.squadron.ui.adapters.ListDiffCallback
import app.squadron.util.AppUtils
import app.squadron.util.DebugLog
import java.util.Locale

class CarListAdapter(
        private val context: Context,
        @JvmField val screen: ListScreenOwner
) : BaseDiffAdapter<CarListItem, RecyclerView.ViewHolder>() {
    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder. The
     * values only need to be distinct. Any code not matched there, including VIEW_TYPE_ITEM, gets
     * the car card layout.
     */
    private val VIEW_TYPE_HEADER = 2
    private val VIEW_TYPE_ITEM = 1
    private val VIEW_TYPE_NEW = 3

    private val VIEW_TYPE_POLL = 4

    /**
     * Looks up every view of a car card once, at inflation, so binding does no findViewById calls.
     * The holder exposes its adapter so the click listeners built from it can reach the adapter.
     */
    inner class CarViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        @JvmField val adapter = this@CarListAdapter
        val carNumberText: TextView = view.findViewById(R.id.carNumber)
        val carNameText: TextView = view.findViewById(R.id.carName)

        val lastDataDateText: TextView = view.findViewById(R.id.lastDataDate)
        val fuelStatText: TextView = view.findViewById(R.id.fuelItemStat)
        val voltageStatText: TextView = view.findViewById(R.id.voltageItemStat)
        val tempStatText: TextView = view.findViewById(R.id.tempItemStat)
        val onlineStatusText: TextView = view.findViewById(R.id.onlineStatusText)

        val fuelIcon: ImageView = view.findViewById(R.id.iconFuel)
        val voltageIcon: ImageView = view.findViewById(R.id.iconVoltage)
        val temperatureIcon: ImageView = view.findViewById(R.id.iconTemperature)
        val carImage: ImageView = view.findViewById(R.id.carImage)
        /**
         * Captured from the inflated layout before any bind changes the icon, so later binds can
         * restore it after a previous item replaced the drawable.
         */
        val defaultTemperatureIcon = temperatureIcon.drawable

        val onlineStatBlock: CardView = view.findViewById(R.id.onlineStatBlock)
        val lastDataBlock: CardView = view.findViewById(R.id.lastDataBlock)

        val dtcBlock: LinearLayout = view.findViewById(R.id.dtcBlock)
        val dtcDivider: View = view.findViewById(R.id.dtcDivider)
        val dtcIcon: ImageView = view.findViewById(R.id.iconDtc)
        var lastDataReloadButton: ImageView = view.findViewById(R.id.lastDataReload)
        val lastDataProgressBar = view.findViewById<ProgressBar>(R.id.lastDataProgressBar)
        val carLoader: ProgressBar = view.findViewById(R.id.carLoader)

        /**
         * Listeners are attached once per holder, not per bind. They receive the holder itself
         * rather than an item.
         */
        init {
            view.findViewById<View>(R.id.linearLayout).setOnClickListener(CarSelectClickListener(this, view))
            lastDataReloadButton.setOnClickListener(ReloadItemClickListener(this))
        }
    }


    inner class NewCarViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        @JvmField val adapter = this@CarListAdapter


        /**
         * Written on every bind of an add/end-audit tile, so a recycled holder never keeps the
         * previous item's value.
         */
        var endAudit: Boolean = false

        val titleText: TextView = view.findViewById(R.id.carName)
        val addButton: CardView = view.findViewById(R.id.addCarButton)

        init {
            view.findViewById<View>(R.id.linearLayout).setOnClickListener(CarVinClickListener(this))
        }
    }

    inner class PollViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        @JvmField val adapter = this@CarListAdapter

        init {
            view.findViewById<View>(R.id.pollsCloseButton).setOnClickListener(PollRejectClickListener(this));
            view.findViewById<View>(R.id.pollsContainer).setOnClickListener(PollAcceptClickListener(this));
        }
    }

    inner class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        @JvmField val adapter = this@CarListAdapter

        val logoText: TextView = view.findViewById(R.id.logoText)
        val logoImage: ImageView = view.findViewById(R.id.logoImage)

        var demoModeLayout: LinearLayout = view.findViewById(R.id.demoMode)
        var exitDemoButton: Button = view.findViewById(R.id.exitDemo)

        init {
            exitDemoButton.setOnClickListener(AuthScreenLaunchClickListener(this))
        }
    }

    /**
     * The order of checks decides the type. A non-null vehicleID always makes a car card, even if
     * isAddNew or isPoll is also set. The flags are only consulted when the ID is null, and a row
     * with no ID and no flags is a header.
     */
    override fun getItemViewType(position: Int): Int {
        val item = items[position]

        return when {
            (item.vehicleID != null) -> VIEW_TYPE_ITEM
            (item.isAddNew || item.isEndAudit) -> VIEW_TYPE_NEW
            (item.isPoll) -> VIEW_TYPE_POLL
            else -> VIEW_TYPE_HEADER
        }
    }

    /**
     * The ID is the adapter position, not anything derived from the item, so the same car gets a
     * different ID once it moves.
     */
    override fun getItemId(position: Int) = position.toLong()

    /**
     * Each branch inflates with attachToRoot false, because RecyclerView attaches the view itself.
     */
    override fun onCreateViewHolder(group: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        DebugLog.logDebug("onCreateViewHolder: $viewType", CarListAdapter::class.java)

        return when (viewType) {
            (VIEW_TYPE_HEADER) -> {
                val view = LayoutInflater.from(context).inflate(R.layout.header_car_list, group, false)
                HeaderViewHolder(view)
            }

            (VIEW_TYPE_NEW) -> {
                val view = LayoutInflater.from(context).inflate(R.layout.list_item_car_new, group, false)
                NewCarViewHolder(view)
            }

            (VIEW_TYPE_POLL) -> {
                val view = LayoutInflater.from(context).inflate(R.layout.list_item_poll, group, false)
                PollViewHolder(view)
            }

            else -> {
                val view = LayoutInflater.from(context).inflate(R.layout.list_item_car, group, false)

                CarViewHolder(view)
            }
        }
    }

    /**
     * The early returns below mirror the classification in getItemViewType. A holder cast only
     * succeeds when these conditions agree with the type chosen there.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]

        DebugLog.logDebug("CarListItem " + item.voltage + " " + item.minValueVoltage + " " + item.maxValueVoltage, CarListAdapter::class.java)

        // Poll rows have no per-item data to bind; their holder is complete after inflation.
        if (item.isPoll) return

        // Header rows. The region check comes first, so a region logo wins even when an app logo
        // asset also exists. demoModeLayout follows App.demoMode at bind time, so a mode change
        // only shows after the header is rebound.
        if (item.vehicleID == null && !item.isAddNew && !item.isEndAudit) {
            (holder as HeaderViewHolder).apply {
                when {
                    AssetReader.isUazRegion(context) -> {
                        logoImage.setImageDrawable(loadDrawable(R.drawable.logo_uaz))
                    }
                    AssetReader.hasAppLogo(context) -> {
                        logoImage.setColorFilter(AppUtils.getThemeValue(context, android.R.attr.textColorPrimary))
                        logoImage.visibility = View.VISIBLE
                    }
                    else -> {
                        logoImage.visibility = View.GONE
                    }
                }

                demoModeLayout.visibility = if(App.demoMode) View.VISIBLE else View.GONE
            }

            return
        }

        // Both flags share one holder. isEndAudit is tested first, so an item with both flags set
        // shows the end-audit title and colour.
        if (item.vehicleID == null && (item.isAddNew || item.isEndAudit)) {
            (holder as NewCarViewHolder).apply {
                if (item.isEndAudit) {
                    this.titleText.setText(R.string.audit_end)
                    this.addButton.setCardBackgroundColor(AppUtils.getThemeValue(context, R.attr.statFailed))
                    this.endAudit = true
                } else {
                    this.titleText.setText(R.string.dashboard_add_new)
                    this.addButton.setCardBackgroundColor(AppUtils.getThemeValue(context, R.attr.colorPrimary))
                    this.endAudit = false
                }

            }
        } else {
            (holder as CarViewHolder).apply {
                if (item.carNumber != null) {
                    this.carNumberText.visibility = View.VISIBLE
                    // trim with this predicate drops leading and trailing characters up to and
                    // including the space character, which also strips control characters.
                    this.carNumberText.text = item.carNumber!!.trim { it <= ' ' }
                    this.carNumberText.letterSpacing = 0.1f
                } else {
                    this.carNumberText.visibility = View.GONE
                }

                if (item.carName != null) {
                    this.carNameText.text = item.carName!!.trim { it <= ' ' }
                    this.carNameText.visibility = View.VISIBLE
                } else {
                    this.carNameText.visibility = View.GONE
                }


                // Grey used for every stat that has no data, and for all stats when the car is
                // offline.
                val disabledColor = AppUtils.getThemeValue(context, R.attr.disabled_color)

                // The fuel percentage is the reading's place between minValueLitres and
                // maxValueLitres. For example, 60 litres with a range of 0 to 60 gives
                // (60−0)/(60−0)×100 = 100, which StatsBubble.statusColor turns into a colour. A
                // value of zero or less shows a dash in grey.
                if (item.litres > 0) {
                    val litresValue =
                            ((item.litres - item.minValueLitres) / (item.maxValueLitres - item.minValueLitres) * 100)
                    val litresIndicatorColor = StatsBubble.statusColor(litresValue, context)

                    fuelStatText.text =
                            context.getString(
                                    R.string.unit_value_litres_str,
                                    AppUtils.formatNumber(item.litres)
                            )

                    fuelStatText.setTextColor(litresIndicatorColor)
                    fuelIcon.setColorFilter(litresIndicatorColor)
                } else {
                    fuelStatText.text = " − "
                    fuelStatText.setTextColor(disabledColor)
                    fuelIcon.setColorFilter(disabledColor)
                }

                if (item.voltage > 0) {
                    var voltageIndicatorColor = 0
                    // When maxValueVoltage is exactly 15, the raw voltage goes to
                    // StatsBubble.lowRangeColor. Any other maximum uses the same min/max
                    // percentage and statusColor as fuel.
                    if (item.maxValueVoltage == 15) {
                        voltageIndicatorColor = StatsBubble.lowRangeColor(item.voltage, context)
                    } else {
                        val voltageValue =
                                ((item.voltage - item.minValueVoltage) / (item.maxValueVoltage - item.minValueVoltage) * 100)
                        voltageIndicatorColor =
                                StatsBubble.statusColor(voltageValue, context)
                    }
                    voltageStatText.text =
                            context.getString(
                                    R.string.unit_value_voltage_str,
                                    AppUtils.formatNumber(item.voltage)
                            )

                    voltageStatText.setTextColor(voltageIndicatorColor)
                    voltageIcon.setColorFilter(voltageIndicatorColor)
                } else {
                    voltageStatText.text = " − "
                    voltageStatText.setTextColor(disabledColor)
                    voltageIcon.setColorFilter(disabledColor)
                }

                when {
                    // In other cases the icon goes back to the drawable from the layout.
                    AssetReader.isUazRegion(context) -> {
                        this.temperatureIcon.setImageDrawable(loadDrawable(R.drawable.ic_engine_temp))
                    }
                    // carType is dereferenced with !!, so every car item reaching this point is
                    // expected to carry a non-null carType.
                    item.carType!!.isMazda() -> {
                        this.temperatureIcon.setImageDrawable(loadDrawable(R.drawable.ic_cabin_temperature))
                    }
                    else -> {
                        this.temperatureIcon.setImageDrawable(defaultTemperatureIcon)
                    }
                }



                // The predicate on carType selects which reading is shown, cabinTemperature or
                // temperature. For the chosen reading, exactly 0.0 and −40.0 are treated as no
                // data and get a dash, like the other stats.
                if ((item.carType!!.isMazda() && item.cabinTemperature != 0.0 && item.cabinTemperature != -40.0)
                        || (!item.carType!!.isMazda() && item.temperature != 0.0 && item.temperature != -40.0)) {

                    var tempIndicatorColor = 0

                    if (item.carType!!.isMazda()) {
                        // Fixed bands on the cabin reading, upper bounds inclusive: ≤10, ≤20, ≤30,
                        // then anything higher. For example, 25 falls in the third band, and 10
                        // still falls in the first.
                        tempIndicatorColor = when {
                            (item.cabinTemperature <= 10) -> Color.parseColor("#0075B8")
                            (item.cabinTemperature <= 20) -> Color.parseColor("#2B9D00")
                            (item.cabinTemperature <= 30) -> Color.parseColor("#FF7F00")
                            else -> Color.parseColor("#B82200")
                        }
                    } else {
                        tempIndicatorColor = StatsBubble.thresholdColor(item.temperature, context)
                    }

                    val currentTemperature = if (item.carType!!.isMazda()) item.cabinTemperature else item.temperature
                    tempStatText.text =
                            context.getString(
                                    R.string.unit_value_temperature_str,
                                    AppUtils.formatNumber(currentTemperature)
                            )

                    tempStatText.setTextColor(tempIndicatorColor)
                    temperatureIcon.setColorFilter(tempIndicatorColor)
                } else {
                    tempStatText.text = " − "
                    tempStatText.setTextColor(disabledColor)
                    temperatureIcon.setColorFilter(disabledColor)
                }

                // The DTC block appears only when indicatorMil is set. Its icon uses a fixed
                // colour resource while online and the disabled grey while offline.
                if (item.indicatorMil) {
                    dtcBlock.visibility = View.VISIBLE
                    dtcDivider.visibility = View.VISIBLE

                    val dtcColor = if (item.isOnline) {
                        context.getColor(R.color.SOLLERS_red)
                    } else {
                        disabledColor
                    }

                    dtcIcon.setColorFilter(dtcColor)
                } else {
                    dtcBlock.visibility = View.GONE
                    dtcDivider.visibility = View.GONE
                }

                // The online status block is hidden for expected cars, but the code below still
                // sets its colour and text.
                onlineStatBlock.visibility = if (item.isExpectedCar) View.GONE else View.VISIBLE

                // This runs after the fuel, voltage and temperature sections on purpose. When
                // offline, it overrides the colours they set with the disabled grey, while keeping
                // their text. Moving it earlier would let the stat colours win.
                if (item.isOnline) {
                    lastDataBlock.visibility = View.GONE

                    if (item.isOnRoute) {
                        onlineStatBlock.setCardBackgroundColor(context.getColor(R.color.SOLLERS_green))
                        onlineStatusText.text = context.resources.getString(R.string.dashboard_route)
                    } else {
                        onlineStatBlock.setCardBackgroundColor(
                                ContextCompat.getColor(
                                        context, R.color.SOLLERS_gray
                                )
                        )
                        onlineStatusText.text =
                                context.resources.getString(R.string.dashboard_parking)
                    }
                } else {
                    lastDataBlock.visibility = View.VISIBLE
                    onlineStatBlock.setCardBackgroundColor(
                            AppUtils.getThemeValue(context, R.attr.statFailed)
                    )
                    onlineStatusText.text = context.resources.getString(R.string.dashboard_offline)
                    voltageIcon.setColorFilter(disabledColor)
                    temperatureIcon.setColorFilter(disabledColor)
                    fuelIcon.setColorFilter(disabledColor)
                    fuelStatText.setTextColor(disabledColor)
                    tempStatText.setTextColor(disabledColor)
                    voltageStatText.setTextColor(disabledColor)
                    val lastDataDate = item.lastDataDate

                    // lastDataDate is passed to AppUtils.formatIsoToDayTime. A null date shows a
                    // fixed "unavailable" string instead.
                    if (lastDataDate != null) {
                        lastDataDateText.text = context.getString(
                                R.string.tab_control_last_data,
                                AppUtils.formatIsoToDayTime(lastDataDate)
                        )
                    } else {
                        lastDataDateText.setText(R.string.car_list_update_unavailable)
                    }
                }

                // Reset first so that a recycled holder hides the loader. Only the placeholder
                // branch below turns it back on.
                carLoader.visibility = View.GONE

                // The first matching branch picks the image, so order matters. The placeholder ID
                // is checked first, then a null name. That is why every later branch can use
                // carName!!: the null case has already been taken. Name substring matches are
                // case-sensitive except the one using toLowerCase. Only one branch tests carType
                // instead of the name. So a name matching an earlier substring wins over carType,
                // and an item with no match gets noname_car.
                when {
                    // Placeholder entry for a car that is still being added
                    item.vehicleID.equals("==expected-car==") -> {
                        carLoader.visibility = View.VISIBLE
                        this.carImage.setImageDrawable(loadDrawable(R.drawable.noname_car))
                    }
                    // A null name with no region asset gets a transparent drawable, so no image
                    // from a recycled row stays visible.
                    item.carName == null -> {
                        when {
                            AssetReader.isUazRegion(context) -> {
                                this.carImage.setImageDrawable(loadDrawable(R.drawable.uaz_front_grey))
                            }
                            else -> {
                                this.carImage.setImageDrawable(ColorDrawable(Color.TRANSPARENT))
                            }
                        }
                    }
                    (item.carName!!.contains("УАЗ") || item.carName!!.contains("UAZ") || item.carName!!.contains("Патриот") || item.carName!!.contains("Patriot")) -> {
                        // The body type from CarTypes for carModel selects one of four front
                        // drawables. Any other result falls back to the grey front image.
                        when (CarTypes.getUazBody(item.carModel)) {
                            CarTypes.UazBody.HUNTER ->
                                this.carImage.setImageDrawable(
                                    this@CarListAdapter.loadDrawable(
                                        R.drawable.uaz_hunter_front
                                    )
                                )
                            CarTypes.UazBody.PICKUP ->
                                this.carImage.setImageDrawable(
                                    this@CarListAdapter.loadDrawable(
                                        R.drawable.uaz_pickup_front
                                    )
                                )
                            CarTypes.UazBody.PROFI ->
                                this.carImage.setImageDrawable(
                                    this@CarListAdapter.loadDrawable(
                                        R.drawable.uaz_profi_front
                                    )
                                )
                            CarTypes.UazBody.SGR ->
                                this.carImage.setImageDrawable(
                                    this@CarListAdapter.loadDrawable(
                                        R.drawable.uaz_sgr_front
                                    )
                                )
                            else ->
                                this.carImage.setImageDrawable(
                                    this@CarListAdapter.loadDrawable(
                                        R.drawable.uaz_front_grey
                                    )
                                )
                        }
                    }
                    item.carName!!.toLowerCase().contains("mazda") -> {
                        // carModel is lowercased and compared with two exact strings. Anything
                        // else, including a null carModel, maps to the third model, so the when
                        // below always sets an image.
                        val mazdaModel = when (item.carModel?.toLowerCase(Locale.getDefault()))
                        {
                            "cx5" -> CarTypes.MazdaModel.CX5
                            "cx9" -> CarTypes.MazdaModel.CX9
                            else -> CarTypes.MazdaModel.M6
                        }

                        when(mazdaModel)
                        {
                            CarTypes.MazdaModel.CX5 ->
                                this.carImage.setImageDrawable(
                                        this@CarListAdapter.loadDrawable(
                                                R.drawable.mazda_cx5_front
                                        )
                                )

                            CarTypes.MazdaModel.CX9 ->
                                this.carImage.setImageDrawable(
                                        this@CarListAdapter.loadDrawable(
                                                R.drawable.mazda_cx9_front
                                        )
                                )

                            CarTypes.MazdaModel.M6 ->
                                this.carImage.setImageDrawable(
                                    this@CarListAdapter.loadDrawable(
                                        R.drawable.mazda_m6_front
                                    )
                                )
                        }
                    }
                    item.carType == CarTypes.CarType.PSA -> {
                        // An exact, case-insensitive match on the model string picks the first
                        // model. Any other value, or a null carModel, picks the second.
                        val psaModel = if (item.carModel!=null && item.carModel!!.toLowerCase(Locale.getDefault()) == "combo") CarTypes.PsaModel.OPEL_COMBO else CarTypes.PsaModel.PEUGEOT_PARTNER;

                        when(psaModel)
                        {
                            CarTypes.PsaModel.OPEL_COMBO ->
                                this.carImage.setImageDrawable(
                                        this@CarListAdapter.loadDrawable(
                                                R.drawable.opel_combo_front
                                        )
                                )

                            CarTypes.PsaModel.PEUGEOT_PARTNER ->
                                this.carImage.setImageDrawable(
                                        this@CarListAdapter.loadDrawable(
                                                R.drawable.peugeot_partner_front
                                        )
                                )
                        }
                    }
                    item.carName!!.contains("Isuzu") || item.carName!!.contains("ISUZU") || item.carName!!.contains("Elf") -> {
                        this.carImage.setImageDrawable(this@CarListAdapter.loadDrawable(R.drawable.isuzu_elf_front))
                    }
                    item.carName!!.contains("Transit") || item.carName!!.contains("Транзит") -> {
                        this.carImage.setImageDrawable(this@CarListAdapter.loadDrawable(R.drawable.transit_list))
                    }
                    else ->
                        this.carImage.setImageDrawable(loadDrawable(R.drawable.noname_car))
                }
            }
        }
    }

    /**
     * this.items is read when the call is made, before submitWithDiff runs, so the callback
     * compares the incoming list against the list currently shown.
     */
    fun updateItems(items: List<CarListItem>) = submitWithDiff(items, CarItemDiffCallback(items, this.items))

    /**
     * Marker type for the constructor's screen argument. It declares no members.
     */
    interface ListScreenOwner

    /**
     * Resolves the drawable against the context theme, so any theme attributes inside it are
     * resolved.
     */
    private fun loadDrawable(@DrawableRes id: Int) = ResourcesCompat.getDrawable(context.resources,
            id, context.theme)

    /**
     * Tells the diff which rows are the same entity and which must be rebound. It answers from
     * newItems and oldItems as they were passed to the constructor.
     */
    class CarItemDiffCallback(
            newItems: List<CarListItem>,
            oldItems: List<CarListItem>
    ) : ListDiffCallback<CarListItem>(newItems, oldItems) {
        // Car rows match by vehicleID alone, so a car whose readings changed still counts as the
        // same row. Rows without an ID (header, tiles, poll) match only when they are fully equal.
        // Two rows whose IDs are both null and that differ in a field count as different items.
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val newItem = newItems[newItemPosition]
            val oldItem = oldItems[oldItemPosition]
            if (newItem != null && oldItem != null) {
                if (newItem.vehicleID != null && newItem.vehicleID == oldItem.vehicleID) {
                    return true
                } else if (newItem.vehicleID == null && oldItem.vehicleID == null && newItem.equals(oldItem)) {
                    return true
                }
            }
            return false
        }

        // Full equality of the items. Any change in a field, such as a new voltage, makes the diff
        // report a change and rebind that row.
        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val newItem = newItems[newItemPosition]
            val oldItem = oldItems[oldItemPosition]
            return newItem.equals(oldItem)
        }
    }
}
