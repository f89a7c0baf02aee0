/*
 * Drives a four-tab insurance form (insurance and car, owner, insurer, drivers) for the vehicle
 * passed in the arguments. It builds one list of fields to validate per tab, restores the last
 * saved form from shared preferences, and then fills gaps from the cars list, the user profile and
 * the device location. Field edits come back through the callback methods. These copy owner values
 * into insurer fields when the owner is the insurer, and push a tick into a subject whose
 * debounced stream saves the form as calculate and create request JSON. Showing or hiding
 * validated fields is paired with adding them to or removing them from the matching list, then
 * refreshing validation.
 */
package app.obrodex.flow

import android.Manifest
import android.content.pm.PackageManager
import android.location.Geocoder
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import app.squadron.App
import app.squadron.util.AppUtils
import app.squadron.Network.request.RenessansCalculateDriver
import app.squadron.Network.request.RenessansCalculateRequest
import app.squadron.Network.request.RenessansCreateRequest
import app.squadron.Network.response.DadataSuggestion
import app.squadron.Network.response.DadataSuggestionData
import app.squadron.Network.response.RenessansCarMarks
import app.squadron.ui.CarListItem
import app.squadron.ui.obrodex.widgets.ObroDexAutocompleteField
import app.squadron.ui.obrodex.widgets.ObroDexDriversBlock
import app.squadron.ui.obrodex.widgets.ObroDexField
import app.squadron.ui.obrodex.widgets.ObroDexTabHeader
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.gson.GsonBuilder
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.internal.disposables.EmptyDisposable
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.subjects.PublishSubject
import io.reactivex.rxjava3.subjects.Subject
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import app.squadron.isuzu.R
import app.database.SettingsManager
import app.database.SharedPrefsStorage
import app.crypto.serverFormat as dateFormat
import app.squadron.database.endDateFrom
import app.database.AssetReader.formatPlateNumber as normalizeCarNumber
import app.squadron.database.refreshValidation
import app.crypto.userFriendlyDateToServerFormat as toServerDate
import app.crypto.toUserFriendlyDateString as toUiDate
import app.squadron.api.ApiClient
import app.squadron.api.ApiService
import app.squadron.analytics.AnalyticsLogger
import app.squadron.analytics.RemoteCommandStatus
import app.squadron.dialogs.CarTypes
import app.squadron.dialogs.CarTypes.UazBody
import app.squadron.dialogs.CarTypes.getCarTypeFromName
import app.squadron.dialogs.CarTypes.getUazBody
import app.obrodex.fieldlisteners.Validatable
import kotlinx.android.synthetic.main.fragment_obrodex_form.*
import org.threeten.bp.temporal.ChronoUnit

/**
 * Four structures are indexed by tab position: headers, contents and validation groups, so they
 * must stay in the same order. As the drivers-block callback, the fragment gets delete events from
 * driver blocks and change events, through onTabSelected, from every field whose callback is set
 * to it.
 */
class ObroDexFormFragment : Fragment(), ObroDexDriversBlock.DriverCallback {
    /**
     * Keeps the saved form and the owner-is-insurer flag. It is built on the application context,
     * so it does not depend on this fragment's lifecycle.
     */
    val storageManager = SettingsManager(SharedPrefsStorage(App.getAppContext()))
    val dadataApi = ApiClient.dadataApi()
    val retrofitServices = ApiClient.getRetrofit(0, true, true).create(ApiService::class.java)
    /**
     * Makes and their models with categories. It stays empty until loaded from onResume. While it
     * is empty, buildCalculateRequest falls back to category B and each resume starts the load
     * again.
     */
    var carMarks: List<RenessansCarMarks> = emptyList()

    enum class DocumentKind {
        STS,
        PTS
    }

    /**
     * Read once on first access. If the argument is missing, the cast of null to a non-null type
     * throws.
     */
    val vehicleArg: CarListItem by lazy { arguments?.getSerializable("arg_vehicle") as CarListItem }
    /**
     * Changed only by showPtsFields and showStsFields. buildCreateRequest sends the PTS or the STS
     * document fields depending on it, and sends the other set as empty strings.
     */
    var documentType = DocumentKind.STS
    lateinit var tabsHeaders: List<ObroDexTabHeader>
    lateinit var tabsContents: List<View>
    /**
     * One mutable group per tab, in tab order: 0 insurance and car, 1 owner, 2 insurer, 3 drivers.
     * Fields are added and removed as they are shown and hidden. Group 3 holds driver blocks in
     * display order.
     */
    lateinit var validatableFields: List<MutableList<Validatable>>
    /**
     * Maps each insurer field to its owner field. It is used to copy owner data into the insurer
     * tab, and to know which insurer fields to hide and skip when the owner is the insurer.
     */
    lateinit var insurerFieldsToOwnerFields: Map<Validatable, Validatable>
    var currentTabIndex: Int = 0
    /**
     * Only the timing of emissions matters. Each reported field change emits, and the debounced
     * subscription in onViewCreated saves the form.
     */
    val tabSwitchSubject: Subject<Int> = PublishSubject.create()
    var emptyDisposable: Disposable = EmptyDisposable.INSTANCE
    val compositeDisposable = CompositeDisposable()
    /**
     * Set when the vehicle argument supplies a number, so restoreFormData keeps that value instead
     * of the saved one; vinPrefilled does the same for the VIN.
     */
    var carNumberPrefilled: Boolean = false
    var vinPrefilled: Boolean = false
    /**
     * The VIN from the vehicle argument. Saved car data is restored only when the saved VIN equals
     * it.
     */
    var initialVin: String? = null
    /**
     * Overwritten from the driver blocks each time buildCalculateRequest runs; restoreFormData
     * seeds it from storage.
     */
    var drivers: List<RenessansCalculateDriver> = emptyList()
    /**
     * These three are created only when the city is empty at start-up. The callback receives
     * updates when no last known location exists.
     */
    var locationCallback: LocationCallback? = null
    var fusedLocationClient: FusedLocationProviderClient? = null
    var locationRequest: LocationRequest? = null

    // Menu item id of the vehicle document type -> document type code sent to the server
    val stsDocTypeCodes: Map<Int, Int> = mapOf(
        R.id.machine_passport to 32,
        R.id.machine_passport_foreign to 39,
        R.id.car_passport_foreign to 36,
        R.id.pts to 30,
        R.id.sts to 31,
        R.id.sts_foreign to 37,
        R.id.tech_passport to 33,
        R.id.tech_passport_foreign to 34,
        R.id.tech_talon to 38,
        R.id.tech_talon_foreign to 35,
        R.id.electronic_passport to 41
    )

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AnalyticsLogger.logEvent(RemoteCommandStatus.OSAGO_FORM)
        currentTabIndex = 0
        tabsHeaders = listOf(
            tab_insurance,
            tab_owner,
            tab_insurer,
            tab_drivers
        )
        tabsContents = listOf(
            tab_content_insurance,
            tab_content_owner,
            tab_content_insurer,
            tab_content_drivers
        )
        // The owner and insurer registration address fields and the PTS fields start outside these
        // groups. They are added only when shown.
        validatableFields = listOf(
            mutableListOf<Validatable>(
                osago_usage_start,
                osago_city,
                mark_and_model_picker,
                car_power,
                car_year,
                car_registration_number,
                car_vin,
                sts_series,
                sts_number,
                sts_date,
                sts_doctype
            ),
            mutableListOf<Validatable>(
                owner_name, owner_last_name, owner_middle_name,
                owner_birthday, owner_document_date,
                owner_document_issued, owner_document_number,
                owner_living_address,
                owner_document_series
            ),

            mutableListOf<Validatable>(
                insurer_name, insurer_last_name, insurer_middle_name,
                insurer_birthday, insurer_document_date,
                insurer_document_issued, insurer_document_number,
                insurer_living_address, insurer_email,
                insurer_document_series,
                insurer_password
            ),

            mutableListOf<Validatable>(driver_block_1)
        )

        // The linked map keeps entry order, so copies in setInsurerSameAsOwner run in the listed
        // order. Only these thirteen pairs are mirrored. owner_email has no pair, and
        // insurer_email and insurer_password are never copied from the owner.
        insurerFieldsToOwnerFields = linkedMapOf(
            insurer_name as Validatable to owner_name,
            insurer_last_name to owner_last_name,
            insurer_middle_name to owner_middle_name,
            insurer_birthday to owner_birthday,
            insurer_document_date to owner_document_date,
            insurer_document_issued to owner_document_issued,
            insurer_document_number to owner_document_number,
            insurer_living_address to owner_living_address,
            insurer_living_flat to owner_living_flat,
            insurer_registration_address to owner_registration_address,
            insurer_registration_flat to owner_registration_flat,
            insurer_phone to owner_phone,
            insurer_document_series to owner_document_series
        )

        // A blank number counts as absent. The number is normalized before it is shown.
        vehicleArg.carNumber?.let { initialCarNumber ->
            if (initialCarNumber.isNotBlank()) {
                carNumberPrefilled = true
                car_registration_number.updateValue(normalizeCarNumber(vehicleArg.carNumber ?: ""))
            }

        }

        vehicleArg.vehicleVIN?.let { initialVin ->
            if (initialVin.isNotBlank()) {
                vinPrefilled = true
                car_vin.updateValue(vehicleArg.vehicleVIN ?: "")
                // Remembered for restoreFormData, which is called further down and compares the
                // saved VIN with it.
                this.initialVin = vehicleArg.vehicleVIN
            }
        }

        next_button.setOnClickListener(TabNavigationClickListener(0, this))
        // Choosing the document type tab swaps the PTS and STS field sets together with their
        // validation entries.
        car_document_type.callback = object : Validatable.TabSelectCallback {
            override fun onTabSelected(view: View) {
                if (car_document_type.getSelectedMenuId() == R.id.document_type_pts) {
                    showPtsFields()
                } else {
                    showStsFields()
                }
            }
        }
        // Must run after the validation groups and the owner map exist, because restoring drivers,
        // the document type and the owner-is-insurer flag edits those groups. It also runs before
        // any checkbox listener is attached, so restored check states do not fire those listeners.
        restoreFormData()
        // Requests are sent only for data still missing after the restore: the cars list when
        // neither document number is valid or the power is invalid.
        if ((sts_number.valid.not() && pts_number.valid.not()) || car_power.valid.not()) {
            compositeDisposable.add(
                retrofitServices.getCarsList()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        CarSelectionHandler(this),
                        ErrorLoggerA.INSTANCE
                    )
            )
        }
        // Profile data is fetched when any of the six owner contact fields is still invalid after
        // the restore.
        if ((owner_name.valid && owner_last_name.valid && owner_middle_name.valid && owner_birthday.valid && owner_phone.valid && owner_email.valid).not()) {
            compositeDisposable.add(
                retrofitServices.getProfileData()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        ProfileFieldFiller(this),
                        ErrorLoggerB.INSTANCE
                    )
            )
        }
        // The location is looked up only while the city is still empty. requestCurrentLocation
        // runs before locationCallback is assigned. The last-location success listener runs later
        // on the main thread, so the callback exists by the time it may be needed.
        if ((osago_city.getValue().isEmpty())) {
            fusedLocationClient =
                LocationServices.getFusedLocationProviderClient(requireActivity())
            locationRequest = LocationRequest.create().apply {
                setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                // High accuracy, updates every 10 seconds, and never faster than every 5 seconds.
                setInterval(10000)
                setFastestInterval(5000)
            }
            requestCurrentLocation()
            locationCallback = SingleLocationCallback(this)
        }
        add_driver.setOnClickListener(TabNavigationClickListener(1, this))

        // Each address field waits for 300 ms without typing before a suggestion lookup, so each
        // burst of keystrokes gives one lookup.
        listOf(
            osago_city,
            owner_registration_address,
            owner_living_address,
            insurer_registration_address,
            insurer_living_address
        ).forEach {
            it.textChangeSubject
                .debounce(300, TimeUnit.MILLISECONDS)
                .subscribe(SuggestionsConsumer(it, this))
        }

        // Only these three widget types get the fragment as callback. A field of any other type in
        // a group is left as it is.
        validatableFields.forEach { group ->
            group.forEach {
                when (it) {
                    is ObroDexDriversBlock -> it.callback = this
                    is ObroDexField -> it.callback = this
                    is ObroDexAutocompleteField -> it.callback = this
                }
            }
        }
        // These fields are outside the groups at this point but still report changes to the
        // fragment, so autosave and owner copying cover them too.
        owner_registration_address.callback = this
        owner_registration_flat.callback = this
        insurer_registration_address.callback = this
        insurer_registration_flat.callback = this
        pts_number.callback = this
        pts_date.callback = this
        tabsHeaders.forEachIndexed { index, header ->
            header.callback = TabHeaderSelectListener(index, this)
        }
        // currentTabIndex is already 0, so the first call hides and then shows the same tab. Tab 0
        // ends up visible with its header active.
        selectTab(currentTabIndex)
        // Each emission restarts a one-second timer, so a burst of edits is saved once, one second
        // after the last. Example: changes at 0, 400 and 900 ms give a single save near 1900 ms.
        compositeDisposable.add(tabSwitchSubject
            .debounce(
                1000,
                TimeUnit.MILLISECONDS
            )
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                // No save happens while the fragment is not resumed.
                if (isResumed) {
                    val calculateRequest = buildCalculateRequest()
                    val createRequest = buildCreateRequest()
                    val gson = GsonBuilder().create()
                    storageManager.storage.saveString(gson.toJson(calculateRequest), "OBRODEX_FORM_CALCULATION_DATA")
                    // The insurer account's password is not kept: it is typed again on the next visit.
                    storageManager.storage.saveString(gson.toJson(createRequest.copy(password = "")), "OBRODEX_FORM_CREATION_DATA")
                    storageManager.storage.saveBoolean(
                        owner_is_insurer.isChecked,
                        "OBRODEX_FORM_OWNER_IS_INSURER"
                    )
                }
            }
            .subscribe({ }, ErrorLoggerA.INSTANCE)
        )

        listOf(
            limit_drivers,
            trailer,
            car_is_new
        ).forEach {
            it.setOnCheckedChangeListener(ToggleCheckListener(0, this))
        }
        // Registration values restored from storage mean the registration differs from the living
        // address, so the toggle is unchecked and the fields are shown. This runs before the
        // toggle listeners are attached below, so no listener fires.
        if ((owner_registration_address.getValue().isNotBlank()) || (owner_registration_flat.value.isNotBlank())) {
            owner_addresses_the_same.isChecked = false
            setOwnerRegistrationVisible(false)
        }
        // When the owner is the insurer, the insurer registration fields are hidden mirrors of the
        // owner's, so they are left alone.
        if (owner_is_insurer.isChecked.not()) {
            if ((insurer_registration_address.getValue().isNotBlank()) || (insurer_registration_flat.value.isNotBlank())) {
                insurer_addresses_the_same.isChecked = false
                setInsurerRegistrationVisible(false)
            }
        }
        owner_addresses_the_same.setOnCheckedChangeListener(ToggleCheckListener(1, this))
        insurer_addresses_the_same.setOnCheckedChangeListener(ToggleCheckListener(2, this))
        // The same listener instance is also stored in the checkbox tag, so it can be fetched from
        // the view later.
        val insurerIsOwner = ToggleCheckListener(3, this)
        owner_is_insurer.setOnCheckedChangeListener(insurerIsOwner)
        owner_is_insurer.tag = insurerIsOwner
    }

    /**
     * Restores in two passes. The calculate JSON covers dates, city, owner identity, car and
     * drivers. The create JSON covers addresses, contacts, the insurer and vehicle documents. Each
     * pass is skipped when its key is absent, and Gson exceptions on malformed JSON are not caught
     * here.
     */
    fun restoreFormData() {
        val gson = GsonBuilder().create()
        var carVin = ""
        storageManager.storage.getString("OBRODEX_FORM_CALCULATION_DATA")?.also {
            val calculateRequest = gson.fromJson(it, RenessansCalculateRequest::class.java)
            limit_drivers.isChecked = calculateRequest.limitDrivers
            if (calculateRequest.dateStart.isNotBlank()) {
                val date = dateFormat.parse(calculateRequest.dateStart)
                val startDate = AppUtils.toLocalDate(Date())
                // A saved start date is kept only if it lies at least four days after today. With
                // today as day 10, a saved start on day 13 is dropped and one on day 14 is kept.
                if (ChronoUnit.DAYS.between(startDate, AppUtils.toLocalDate(date)) >= 4) {
                    osago_usage_start.setValue(calculateRequest.dateStart.toUiDate())
                }
            }
            osago_usage_period.updateValue(calculateRequest.usageMonths.toString())
            trailer.isChecked = calculateRequest.withTrailer
            if (calculateRequest.codeKladr.isNotBlank()) {
                // The city is rebuilt as a suggestion carrying only the city and its KLADR code.
                // That is enough for buildCalculateRequest, which reads just those two.
                osago_city.setSelectedItem(
                    DadataSuggestion(
                        "",
                        DadataSuggestionData(
                            city = calculateRequest.city,
                            cityKladr = calculateRequest.codeKladr
                        )
                    )
                )
                osago_city.setValue(calculateRequest.city)
            }
            owner_name.setValue(calculateRequest.ownerName)
            owner_last_name.setValue(calculateRequest.ownerLastName)
            owner_middle_name.setValue(calculateRequest.ownerMiddleName)
            owner_birthday.setValue(calculateRequest.ownerBirthday.toUiDate())
            owner_document_date.setValue(calculateRequest.ownerDocumentDate.toUiDate())
            owner_document_issued.setValue(calculateRequest.ownerDocumentIssuedBy)
            if (calculateRequest.ownerDocumentNumber.isNotBlank()) {
                owner_document_number.updateValue(calculateRequest.ownerDocumentNumber)
            }
            if (calculateRequest.ownerDocumentSeries.isNotBlank()) {
                owner_document_series.updateValue(calculateRequest.ownerDocumentSeries)
            }
            carVin = calculateRequest.carVin
            // Car details belong to the saved vehicle, so they are restored only when the saved
            // VIN matches the one from the arguments. A number or VIN prefilled from the arguments
            // still wins.
            if (calculateRequest.carVin == initialVin) {
                if (calculateRequest.carMark.isNotBlank() && calculateRequest.carModel.isNotBlank()) {
                    mark_and_model_picker.setValue(calculateRequest.carMark + "↔" + calculateRequest.carModel)
                }
                car_power.setValue(calculateRequest.carPower)
                if (!carNumberPrefilled) {
                    car_registration_number.updateValue(calculateRequest.carRegistrationNumber)
                }
                if (!vinPrefilled) {
                    car_vin.updateValue(calculateRequest.carVin)
                }
            }
            drivers = calculateRequest.drivers
            // The first saved driver fills the fixed block. Each further driver gets a new block,
            // numbered after the ones already present.
            drivers.forEachIndexed { index, driver ->
                if (index == 0) {
                    driver_block_1.driverData = driver
                } else {
                    addDriverBlock(driver)
                }
            }
        }
        storageManager.storage.getString("OBRODEX_FORM_CREATION_DATA")?.also {
            val createRequest = gson.fromJson(it, RenessansCreateRequest::class.java)
            if (createRequest.ownerRegCodeKladr.isNotBlank()) {
                // A saved address is restored only when it has a KLADR code. The suggestion is
                // rebuilt from the saved parts, and its full address becomes the field text.
                val suggestion = DadataSuggestion(
                    "",
                    DadataSuggestionData(
                        postalCode = createRequest.ownerRegZip,
                        country = createRequest.ownerRegCountry,
                        region = createRequest.ownerRegRegion,
                        city = createRequest.ownerRegCity,
                        cityKladr = createRequest.ownerRegCodeKladr,
                        settlement = createRequest.ownerRegSettlement,
                        street = createRequest.ownerRegStreet,
                        house = createRequest.ownerRegHome
                    )
                )
                owner_registration_address.setSelectedItem(suggestion)
                owner_registration_address.setValue(suggestion.fullAddress)
            }
            owner_registration_flat.setValue(createRequest.ownerRegFlat)
            if (createRequest.ownerFactCodeKladr.isNotBlank()) {
                val suggestion = DadataSuggestion(
                    "",
                    DadataSuggestionData(
                        postalCode = createRequest.ownerFactZip,
                        country = createRequest.ownerFactCountry,
                        region = createRequest.ownerFactRegion,
                        city = createRequest.ownerFactCity,
                        cityKladr = createRequest.ownerFactCodeKladr,
                        settlement = createRequest.ownerFactSettlement,
                        street = createRequest.ownerFactStreet,
                        house = createRequest.ownerFactHome
                    )
                )
                owner_living_address.setSelectedItem(suggestion)
                owner_living_address.setValue(suggestion.fullAddress)
            }
            owner_living_flat.setValue(createRequest.ownerFactFlat)
            owner_email.setValue(createRequest.ownerEmail)
            owner_phone.updateValue(createRequest.ownerPhone)
            insurer_name.setValue(createRequest.insurerName)
            insurer_last_name.setValue(createRequest.insurerLastName)
            insurer_middle_name.setValue(createRequest.insurerMiddleName)
            insurer_birthday.setValue(createRequest.insurerBirthday.toUiDate())
            insurer_document_date.setValue(createRequest.insurerDocumentDate.toUiDate())
            insurer_document_issued.setValue(createRequest.insurerDocumentIssuedBy)
            if (createRequest.insurerDocumentNumber.isNotBlank()) {
                insurer_document_number.updateValue(createRequest.insurerDocumentNumber)
            }
            if (createRequest.insurerDocumentSeries.isNotBlank()) {
                insurer_document_series.updateValue(createRequest.insurerDocumentSeries)
            }
            if (createRequest.insurerRegCodeKladr.isNotBlank()) {
                val suggestion = DadataSuggestion(
                    "",
                    DadataSuggestionData(
                        postalCode = createRequest.insurerRegZip,
                        country = createRequest.insurerRegCountry,
                        region = createRequest.insurerRegRegion,
                        city = createRequest.insurerRegCity,
                        cityKladr = createRequest.insurerRegCodeKladr,
                        settlement = createRequest.insurerRegSettlement,
                        street = createRequest.insurerRegStreet,
                        house = createRequest.insurerRegHome
                    )
                )
                insurer_registration_address.setSelectedItem(suggestion)
                insurer_registration_address.setValue(suggestion.fullAddress)
            }
            insurer_registration_flat.setValue(createRequest.insurerRegFlat)
            if (createRequest.insurerFactCodeKladr.isNotBlank()) {
                val suggestion = DadataSuggestion(
                    "",
                    DadataSuggestionData(
                        postalCode = createRequest.insurerFactZip,
                        country = createRequest.insurerFactCountry,
                        region = createRequest.insurerFactRegion,
                        city = createRequest.insurerFactCity,
                        cityKladr = createRequest.insurerFactCodeKladr,
                        settlement = createRequest.insurerFactSettlement,
                        street = createRequest.insurerFactStreet,
                        house = createRequest.insurerFactHome
                    )
                )
                insurer_living_address.setSelectedItem(suggestion)
                insurer_living_address.setValue(suggestion.fullAddress)
            }
            insurer_living_flat.setValue(createRequest.insurerFactFlat)
            insurer_email.setValue(createRequest.insurerEmail)
            insurer_password.setValue(createRequest.password)
            insurer_phone.updateValue(createRequest.insurerPhone)
            // The same VIN check guards the vehicle document fields. carVin stays empty when the
            // calculate data was missing, which skips this branch.
            if (carVin.isNotBlank() && carVin == initialVin) {
                car_year.setValue(createRequest.carYear)
                car_is_new.isChecked = createRequest.carIsNew
                pts_series.updateValue(createRequest.carPtsSeries)
                pts_number.updateValue(createRequest.carPtsNumber)
                pts_date.setValue(createRequest.carPtsDate.toUiDate())
                // A saved PTS number means the PTS was the chosen document, so the type tab and
                // the field set switch to PTS.
                if (pts_number.getValue().isNotBlank()) {
                    car_document_type.updateValue(getString(R.string.obrodex_pts))
                    car_document_type.selectedMenuId = R.id.document_type_pts
                    showPtsFields()
                }
                sts_series.updateValue(createRequest.carStsSeries)
                sts_number.updateValue(createRequest.carStsNumber)
                sts_date.setValue(createRequest.carStsDate.toUiDate())
                val selectedMenuEntry =
                    stsDocTypeCodes.entries.associate { it.value to it.key }[createRequest.carStsDocType]
                if (selectedMenuEntry != null) {
                    sts_doctype.showMenu(selectedMenuEntry)
                }
                diagnostics_number.setValue(createRequest.diagnosticsNumber)
                diagnostics_valid_date.setValue(createRequest.diagnosticsValidDate.toUiDate())
            }
        }
        // Defaults to false when nothing was saved. It is set before the listener is attached, so
        // the insurer fields are hidden and filled here directly.
        owner_is_insurer.isChecked = storageManager.storage.getBoolean("OBRODEX_FORM_OWNER_IS_INSURER", false)
        if (owner_is_insurer.isChecked) {
            setInsurerSameAsOwner(true)
        }
    }

    /**
     * Reads the current field values into a calculate request. The same request is what autosave
     * stores.
     */
    fun buildCalculateRequest(): RenessansCalculateRequest {
        // The category comes from the loaded makes list by exact make and model match. When
        // carMarks is empty or the pair is not found, it is B.
        val carCategory = carMarks
            .find {
                it.make == mark_and_model_picker.mark
            }?.models?.find {
                it.model == mark_and_model_picker.model
            }?.category ?: "B"
        val dateStart = osago_usage_start.getValue().toServerDate()
        // The lambda adds the usage period in months and then takes away one day. If the calendar
        // starts at the start date, a 12-month period starting on the 1st ends a year later on the
        // last day of the previous month. A blank or non-numeric period makes toInt throw
        // NumberFormatException, here and in the period argument below.
        val dateEnd = osago_usage_start.getValue().endDateFrom { calendar ->
            calendar.add(Calendar.MONTH, osago_usage_period.getValue().toInt())
            calendar.add(Calendar.DATE, -1)
        }
        // The drivers group only ever holds ObroDexDriversBlock views, so the cast is expected to
        // hold. The order of the blocks in the group becomes the order of drivers in the request.
        drivers = validatableFields[3].map { (it as ObroDexDriversBlock).driverData }
        return RenessansCalculateRequest(
            "YOUR_PARTNER_KEY",
            dateStart,
            limit_drivers.isChecked,
            trailer.isChecked,
            osago_city.selectedItem?.cityKladr ?: "",
            osago_city.selectedItem?.data?.city ?: "",
            owner_name.getValue(),
            owner_last_name.getValue(),
            owner_middle_name.getValue(),
            owner_birthday.getValue().toServerDate(),
            owner_document_date.getValue().toServerDate(),
            owner_document_issued.getValue(),
            owner_document_number.getValue(),
            owner_document_series.getValue(),
            car_year.getValue(),
            mark_and_model_picker.mark,
            mark_and_model_picker.model,
            "${mark_and_model_picker.mark} ${mark_and_model_picker.model}",
            carCategory,
            car_power.getValue(),
            car_registration_number.getValue(),
            car_vin.getValue(),
            osago_usage_period.getValue().toInt(),
            dateStart,
            dateEnd,
            drivers
        )
    }

    /**
     * Builds the create request from the current fields. Address parts come from each address
     * field's selected suggestion, so typed text without a chosen suggestion gives empty parts.
     */
    fun buildCreateRequest(): RenessansCreateRequest {
        // Uses the code of the selected document kind, or the STS code when no mapped item is
        // selected.
        val stsCode = stsDocTypeCodes[sts_doctype.getSelectedMenuId()] ?: (stsDocTypeCodes[R.id.sts]
            ?: throw IllegalStateException(""))
        // With addresses-the-same checked, the registration address and flat are taken from the
        // living address fields, which are also sent as the living address.
        val ownerRegAddress1 = owner_addresses_the_same.isChecked
        val ownerRegAddress =
            if (ownerRegAddress1) owner_living_address else owner_registration_address
        val ownerRegFlat = (if (owner_addresses_the_same.isChecked) owner_living_flat else owner_registration_flat)
        val insurerRegAddress1 = insurer_addresses_the_same.isChecked
        val insurerRegAddress = if (insurerRegAddress1) insurer_living_address else insurer_registration_address
        val insurerRegFlat = (if (insurer_addresses_the_same.isChecked) insurer_living_flat else insurer_registration_flat)
        return RenessansCreateRequest(
            "YOUR_PARTNER_KEY",
            "",
            insurer_email.getValue(),
            insurer_password.getValue(),
            ownerRegAddress.selectedItem?.data?.country ?: "",
            ownerRegAddress.selectedItem?.data?.postalCode ?: "",
            ownerRegAddress.selectedItem?.data?.city ?: "",
            ownerRegAddress.selectedItem?.data?.settlement ?: "",
            ownerRegAddress.selectedItem?.data?.street ?: "",
            ownerRegAddress.selectedItem?.data?.house ?: "",
            ownerRegFlat.getValue(),
            ownerRegAddress.selectedItem?.data?.region ?: "",
            ownerRegAddress.selectedItem?.cityKladr ?: "",
            owner_living_address.selectedItem?.data?.country ?: "",
            owner_living_address.selectedItem?.data?.postalCode ?: "",
            owner_living_address.selectedItem?.data?.city ?: "",
            owner_living_address.selectedItem?.data?.settlement ?: "",
            owner_living_address.selectedItem?.data?.street ?: "",
            owner_living_address.selectedItem?.data?.house ?: "",
            owner_living_flat.getValue(),
            owner_living_address.selectedItem?.data?.region ?: "",
            owner_living_address.selectedItem?.cityKladr ?: "",
            owner_email.getValue(),
            owner_phone.getValue(),
            insurer_name.getValue(),
            insurer_last_name.getValue(),
            insurer_middle_name.getValue(),
            insurer_birthday.getValue().toServerDate(),
            insurer_document_date.getValue().toServerDate(),
            insurer_document_issued.getValue(),
            insurer_document_number.getValue(),
            insurer_document_series.getValue(),
            insurerRegAddress.selectedItem?.data?.country ?: "",
            insurerRegAddress.selectedItem?.data?.postalCode ?: "",
            insurerRegAddress.selectedItem?.data?.city ?: "",
            insurerRegAddress.selectedItem?.data?.settlement ?: "",
            insurerRegAddress.selectedItem?.data?.street ?: "",
            insurerRegAddress.selectedItem?.data?.house ?: "",
            insurerRegFlat.getValue(),
            insurerRegAddress.selectedItem?.data?.region ?: "",
            insurerRegAddress.selectedItem?.cityKladr ?: "",
            insurer_living_address.selectedItem?.data?.country ?: "",
            insurer_living_address.selectedItem?.data?.postalCode ?: "",
            insurer_living_address.selectedItem?.data?.city ?: "",
            insurer_living_address.selectedItem?.data?.settlement ?: "",
            insurer_living_address.selectedItem?.data?.street ?: "",
            insurer_living_address.selectedItem?.data?.house ?: "",
            insurer_living_flat.getValue(),
            insurer_living_address.selectedItem?.data?.region ?: "",
            insurer_living_address.selectedItem?.cityKladr ?: "",
            insurer_email.getValue(),
            insurer_phone.getValue(),
            car_year.getValue(),
            car_is_new.isChecked,
            mark_and_model_picker.mark + " " + mark_and_model_picker.model,
            if (documentType == DocumentKind.PTS) pts_series.getValue() else "",
            if (documentType == DocumentKind.PTS) pts_number.getValue() else "",
            if (documentType == DocumentKind.PTS) pts_date.getValue()
                .toServerDate() else "",
            if (documentType == DocumentKind.STS) sts_series.getValue() else "",
            if (documentType == DocumentKind.STS) sts_number.getValue() else "",
            if (documentType == DocumentKind.STS) sts_date.getValue()
                .toServerDate() else "",
            stsCode,
            diagnostics_number.getValue(),
            diagnostics_valid_date.getValue().toServerDate()
        )
    }

    /**
     * Copies one field into another of the same widget type. A null source, or a source of another
     * type, clears the target. Autocomplete targets get the selected suggestion as well as the
     * text, so the address parts follow. Targets of any other type are left unchanged.
     */
    fun copyFieldValue(from: Validatable?, to: Validatable) {
        if (to is ObroDexField) {
            to.updateValue((from as? ObroDexField)?.getValue() ?: "")
        } else if (to is ObroDexAutocompleteField) {
            to.selectedItem = (from as? ObroDexAutocompleteField)?.selectedItem
            to.setValue(((from as? ObroDexAutocompleteField)?.getValue() ?: ""))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Geocoder(requireContext(), Locale.getDefault())
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflates without attaching. The synthetic view properties resolve against this view, so
        // they are usable only from onViewCreated onwards.
        return inflater.inflate(R.layout.fragment_obrodex_form, container, false)
    }

    /**
     * Looks the view up in the fragment's root view on every call, with no caching. Returns null
     * when the fragment has no view.
     */
    fun `_$_findCachedViewById`(id: Int): View? = view?.findViewById(id)

    override fun onResume() {
        super.onResume()
        // Loads makes and models while carMarks is empty. Later resumes with loaded makes only
        // refresh the picker.
        if (carMarks.isEmpty()) {
            compositeDisposable.add(Single.fromCallable(CarModelsLoader(this))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(CarModelsResponseHandler(this), ServerErrorShower(this)))
        } else {
            updateMarkAndModelPicker()
        }
    }

    /**
     * Gives the picker a make-to-model-names map in list order. It then preselects a make and
     * model from the vehicle argument for the types handled here. A repeated make keeps only its
     * last model list. When called on a resume with loaded makes, a preselection replaces a mark
     * and model restored from storage.
     */
    fun updateMarkAndModelPicker() {
        val carMarksAndModels = carMarks.associate { Pair(it.make, it.models.map { model -> model.model }) }
        mark_and_model_picker.carMarksAndModels = LinkedHashMap(carMarksAndModels)
        val vehicleName = when (getCarTypeFromName(vehicleArg.carName)) {
            CarTypes.CarType.UAZ -> {
                val uazBody = getUazBody(vehicleArg.carModel)
                Pair("UAZ", when (uazBody) {
                    // PATRIOT and PICKUP bodies both map to the Patriot model. An unmatched body
                    // gives a blank model and no preselection.
                    UazBody.PATRIOT, UazBody.PICKUP -> {
                        "Patriot"
                    }
                    UazBody.HUNTER -> {
                        "Hunter"
                    }
                    UazBody.PROFI -> {
                        "Profi"
                    }
                    else -> {
                        ""
                    }
                })
            }
            CarTypes.CarType.FORD_TRANSIT -> {
                Pair("Ford", "Transit")
            }
            else -> {
                Pair("", "")
            }
        }
        // The picker value holds mark and model joined with "↔"
        if (vehicleName.second.isNotBlank()) {
            mark_and_model_picker.setValue("${vehicleName.first}↔${vehicleName.second}")
        }
    }

    override fun onPause() {
        super.onPause()
        // Clearing disposes every subscription added to the composite so far, including pending
        // requests and the autosave pipeline from onViewCreated. The composite stays usable for
        // later additions.
        compositeDisposable.clear()
    }

    /**
     * Expects currentTabIndex and newTabIndex to be valid indexes into the header and content
     * lists.
     */
    fun selectTab(newTabIndex: Int) {
        tabsHeaders[currentTabIndex].setActive(false)
        tabsContents[currentTabIndex].visibility = View.GONE
        tabsHeaders[newTabIndex].setActive(true)
        tabsContents[newTabIndex].visibility = View.VISIBLE
        currentTabIndex = newTabIndex
        // With four tabs the last index is 3, and only there does the button read as calculate.
        val isLastTab = (newTabIndex == tabsHeaders.size - 1)
        next_button.setText(if (isLastTab) R.string.obrodex_calculate_button else R.string.button_next)
        if (isLastTab) {
            // Entering the drivers tab always rewrites the first driver from the owner's name and
            // birthday. This replaces anything typed into or restored in that block.
            driver_block_1.driverData = RenessansCalculateDriver(
                owner_name.getValue(),
                owner_last_name.getValue(),
                owner_middle_name.getValue(),
                owner_birthday.getValue().toServerDate()
            )
            driver_block_1.apply {
                (findViewById<View>(R.id.driver_name) as ObroDexField).finishEditing()
                (findViewById<View>(R.id.driver_lastname) as ObroDexField).finishEditing()
                (findViewById<View>(R.id.driver_middlename) as ObroDexField).finishEditing()
                (findViewById<View>(R.id.driver_birthday) as ObroDexField).finishEditing()
            }
        }
        refreshValidation()
    }

    /**
     * Renumbers the remaining blocks from 1 in list order. Removing block 2 of 3 leaves blocks
     * numbered 1 and 2.
     */
    override fun onDeleteClicked(view: ObroDexDriversBlock) {
        drivers_container.removeView(view)
        validatableFields[3].remove(view)
        validatableFields[3].forEachIndexed { index, it ->
            (it as ObroDexDriversBlock).setDriverNumber(index + 1)
        }
        refreshValidation()
    }

    /**
     * Called by fields that have this fragment as callback.
     */
    override fun onTabSelected(view: View) {
        if (owner_is_insurer.isChecked) {
            // When the owner is the insurer, only the insurer field paired with the reporting
            // owner field is refreshed.
            insurerFieldsToOwnerFields.entries.find { it.value == view }?.let { entry ->
                copyFieldValue(entry.value, entry.key)
            }
        }
        tabSwitchSubject.onNext(1)
        // The electronic passport has no series, so the series field is hidden and dropped from
        // validation. Otherwise the field is put back once, and not while the PTS set is shown.
        if (sts_doctype.getSelectedMenuId() == R.id.electronic_passport) {
            sts_series.visibility = View.GONE
            validatableFields[0].remove(sts_series)
        } else if (!validatableFields[0].contains(sts_series) && (car_document_type.getSelectedMenuId() != R.id.document_type_pts)) {
            sts_series.visibility = View.VISIBLE
            validatableFields[0].add(sts_series)
        }
    }

    /**
     * Without fine location permission, it asks for fine and coarse permission with request code
     * 100 and returns. Otherwise it uses the last known location, or starts updates through
     * locationCallback when there is none.
     */
    fun requestCurrentLocation() {
        val activity = activity ?: return
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                activity,
                arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ),
                100
            )
            return
        }
        fusedLocationClient?.lastLocation?.addOnSuccessListener(activity) {
            if (it != null) {
                fillCityFromLocation(
                    it.latitude,
                    it.longitude
                )
            } else {
                fusedLocationClient?.requestLocationUpdates(
                    locationRequest,
                    locationCallback,
                    null
                )
            }
        }
    }

    /**
     * Asks the reverse geocoding service only while the city is still empty, so a city typed or
     * restored meanwhile is not replaced. This subscription is not added to compositeDisposable,
     * so onPause does not cancel it.
     */
    fun fillCityFromLocation(latitude: Double, longitude: Double) {
        if (osago_city.getValue().isEmpty()) {
            dadataApi.geolocate(latitude, longitude)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(CitySuggestionConsumer<Any>(this), ErrorLoggerC.INSTANCE)
        }
    }

    fun showMessage(message: String) {
        AppUtils.showToast(context, message)
    }

    fun getVehicle():
        CarListItem {
        return vehicleArg
    }

    /**
     * Runs only while the STS set is visible, so repeated calls do not add the PTS fields to the
     * group twice.
     */
    fun showPtsFields() {
        if (sts_number.visibility == View.VISIBLE) {
            sts_doctype.visibility = View.GONE
            sts_date.visibility = View.GONE
            sts_series.visibility = View.GONE
            sts_number.visibility = View.GONE
            pts_date.visibility = View.VISIBLE
            pts_series.visibility = View.VISIBLE
            pts_number.visibility = View.VISIBLE
            documentType = DocumentKind.PTS
            validatableFields[0].apply {
                remove(sts_doctype)
                remove(sts_date)
                remove(sts_series)
                remove(sts_number)
                add(pts_date)
                add(pts_series)
                add(pts_number)
            }
            refreshValidation()
        }
    }

    /**
     * Runs only while the PTS set is visible, so repeated calls do not add the STS fields to the
     * group twice.
     */
    fun showStsFields() {
        if (pts_number.visibility == View.VISIBLE) {
            pts_date.visibility = View.GONE
            pts_series.visibility = View.GONE
            pts_number.visibility = View.GONE
            sts_doctype.visibility = View.VISIBLE
            sts_date.visibility = View.VISIBLE
            sts_series.visibility = View.VISIBLE
            sts_number.visibility = View.VISIBLE
            documentType = DocumentKind.STS
            validatableFields[0].apply {
                remove(pts_date)
                remove(pts_series)
                remove(pts_number)
                add(sts_doctype)
                add(sts_date)
                add(sts_series)
                add(sts_number)
            }
            refreshValidation()
        }
    }

    /**
     * true hides every mapped insurer field, drops them from the insurer group and copies owner
     * values into them. false shows and re-adds them, resets the insurer registration to the same
     * as living, and clears them by copying from null. Re-adding puts all thirteen mapped fields
     * into the group, including ones that were not in it at start.
     */
    fun setInsurerSameAsOwner(isChecked: Boolean) {
        insurer_addresses_the_same.apply {
            if (isChecked) {
                // The insurer's addresses-the-same toggle follows the owner's, so
                // buildCreateRequest picks the insurer registration the same way as the owner's.
                this.isChecked = owner_addresses_the_same.isChecked
                validatableFields[2].removeAll(insurerFieldsToOwnerFields.keys)
                insurer_passport_divider.visibility = View.GONE
                insurer_contacts_divider.visibility = View.GONE
                insurer_addresses_the_same.visibility = View.GONE
            } else {
                validatableFields[2].addAll(insurerFieldsToOwnerFields.keys)
                insurer_passport_divider.visibility = View.VISIBLE
                insurer_contacts_divider.visibility = View.VISIBLE
                insurer_addresses_the_same.visibility = View.VISIBLE
            }
        }
        insurerFieldsToOwnerFields.keys.forEach {
            (it as View).visibility = if (isChecked) View.GONE else View.VISIBLE
        }
        if (!isChecked) {
            insurer_addresses_the_same.isChecked = true
            setInsurerRegistrationVisible(true)
        }
        insurerFieldsToOwnerFields.forEach {
            copyFieldValue(if (isChecked) it.value else null, it.key)
        }
        refreshValidation()
    }

    /**
     * A true argument hides the registration address and flat, clears their text and selected
     * suggestion, and drops the address from validation. false shows both and adds the address
     * back to group 2.
     */
    fun setInsurerRegistrationVisible(isChecked: Boolean) {
        if (isChecked) {
            validatableFields[2].remove(insurer_registration_address)
            insurer_registration_address.visibility = View.GONE
            insurer_registration_address.selectedItem = null
            insurer_registration_address.setValue("")
            insurer_registration_flat.visibility = View.GONE
            insurer_registration_flat.setValue("")
        } else {
            validatableFields[2].add(insurer_registration_address)
            insurer_registration_address.visibility = View.VISIBLE
            insurer_registration_flat.visibility = View.VISIBLE
        }
        refreshValidation()
    }

    /**
     * Works the same way as setInsurerRegistrationVisible, for the owner fields and group 1.
     */
    fun setOwnerRegistrationVisible(isChecked: Boolean) {
        if (isChecked) {
            validatableFields[1].remove(owner_registration_address)
            owner_registration_address.visibility = View.GONE
            owner_registration_address.selectedItem = null
            owner_registration_address.setValue("")
            owner_registration_flat.visibility = View.GONE
            owner_registration_flat.setValue("")
        } else {
            validatableFields[1].add(owner_registration_address)
            owner_registration_address.visibility = View.VISIBLE
            owner_registration_flat.visibility = View.VISIBLE
        }
        refreshValidation()
    }

    /**
     * The new block's number is one more than the number of blocks already in group 3, matching
     * its position at the end. Without a context no block is added, but validation is still
     * refreshed.
     */
    fun addDriverBlock(calculateDriver: RenessansCalculateDriver?) {
        context?.let {
            val block = ObroDexDriversBlock(it, null, 0).apply {
                setDriverNumber(validatableFields[3].size + 1)
                callback = this@ObroDexFormFragment
                calculateDriver?.let { driver ->
                    driverData = driver
                }
            }
            drivers_container.addView(block)
            validatableFields[3].add(block)
        }
        refreshValidation()
    }

    companion object {

        const val DEFAULT_VALUE = 0
    }
}
