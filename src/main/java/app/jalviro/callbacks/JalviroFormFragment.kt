/*
 * Shows the form for the selected vehicle and turns its inputs into JalviroFormData for the click
 * listener. onViewCreated collects the validated fields, wires the buttons, and refills the form
 * from the saved JSON and the profile request. For OTHER vehicles it also fills the mark and model
 * picker from a bundled asset. Each field change comes back through onTabSelected into a throttled
 * saver that is started in onResume. onResume also starts an observer of the screen's state that
 * switches between result and edit modes. onPause clears both subscriptions, so they exist only
 * while the fragment is resumed.
 */
package app.jalviro.callbacks

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import app.database.AssetReader
import app.database.SettingsManager
import app.database.SharedPrefsStorage
import app.obrodex.fieldlisteners.Validatable
import app.obrodex.format.StringFormatter
import app.squadron.App
import app.squadron.Network.response.RenessansCarMarksAndModelsResponse
import app.squadron.analytics.AnalyticsLogger
import app.squadron.analytics.RemoteCommandStatus
import app.squadron.api.ApiService
import app.squadron.api.ApiClient
import app.squadron.dialogs.CarTypes
import app.squadron.isuzu.R
import app.squadron.ui.CarListItem
import app.squadron.ui.obrodex.widgets.ObroDexField
import app.squadron.ui.jalviro.JalviroCarType
import app.squadron.ui.jalviro.JalviroFormData
import app.squadron.ui.jalviro.JalviroScreen
import com.google.gson.GsonBuilder
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.addTo
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.subjects.PublishSubject
import kotlinx.android.synthetic.main.fragment_jalviro_form.*
import java.util.Locale
import java.util.concurrent.TimeUnit

class JalviroFormFragment : Fragment(), Validatable.TabSelectCallback {

    /**
     * This is read lazily on first use. The arguments must hold a CarListItem under "arg_vehicle",
     * or the cast throws.
     */
    private val vehicle: CarListItem by lazy {
        arguments?.getSerializable("arg_vehicle") as CarListItem
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_jalviro_form, container, false)
    }

    fun buildFormData(): JalviroFormData {
        // The car type comes from the vehicle where it is fixed and from the picker otherwise. For
        // example, a picker value of mark "UAZ" and model "3909" gives UAZ_SGR with the name "UAZ
        // 3909". A mark of "Lada" gives a null type and an empty name.
        val (carType, carCode) = if (vehicle.carType == CarTypes.CarType.FORD_TRANSIT) {
            var isuzuCarType: JalviroCarType? = JalviroCarType.FORD_COMMON
            val carString = vehicle.carName
            Pair(isuzuCarType, carString)
        } else if (vehicle.carType == CarTypes.CarType.UAZ && vehicle.uazModel == CarTypes.UazBody.SGR) {
            var isuzuCarType: JalviroCarType? = JalviroCarType.UAZ_SGR
            val carString = vehicle.carName
            Pair(isuzuCarType, carString)
        } else if(vehicle.carType != CarTypes.CarType.UAZ){
            val picker = mark_and_model_picker
            val carString = picker.mark + " " + picker.model
            // Lowercasing lets "Ford", "FORD" and "ford" all match.
            when (picker.mark.toLowerCase(Locale.getDefault())) {
                "ford" -> {
                    var isuzuCarType: JalviroCarType? = JalviroCarType.FORD_COMMON
                    Pair(isuzuCarType, carString)
                }
                "uaz" -> {
                    val isuzuCarType = if (picker.model in sgrModelCodes) JalviroCarType.UAZ_SGR else JalviroCarType.UAZ_COMMON
                    Pair(isuzuCarType, carString)
                }
                else -> {
                    var isuzuCarType: JalviroCarType? = null
                    val carString: String? = null
                    Pair(isuzuCarType, carString)
                }
            }
        } else{
            var isuzuCarType: JalviroCarType? = JalviroCarType.UAZ_COMMON
            val carString = vehicle.carName
            Pair(isuzuCarType, carString)
        }
        // The licence is stored as series, one space, then number. Both the restore code below and
        // the click listener split it on that space.
        return JalviroFormData(
            name = driver_name.value,
            surname = driver_lastname.value,
            middleName = driver_middlename.value,
            birthday = driver_birthday.value,
            phone = driver_phone.value,
            email = driver_email.value,
            limitDrivers = limit_drivers.isChecked,
            carType = carType ,
            carName = carCode.orEmpty(),
            driverLicense = driver_drive_licence_series.value + " " + driver_drive_licence_number.value,
            carVin = car_vin.value
        )
    }

    /**
     * This is filled in onViewCreated, and reading it earlier throws. The click listener's alert
     * names the first invalid entry, so the order of the list sets which field is reported.
     */
    lateinit var validatableFields: MutableList<Validatable>

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        validatableFields = mutableListOf<Validatable>(
            driver_name,
            driver_lastname,
            driver_middlename,
            driver_birthday,
            driver_phone,
            driver_email,
            driver_drive_licence_number,
            car_vin,
            mark_and_model_picker,
            driver_drive_licence_series
        )

        calculate_button.setOnClickListener(JalviroFormClickListener(action = 0, fragment = this))
        send_request_button.setOnClickListener(JalviroFormClickListener(action = 1, fragment = this))
        recalculate_button.setOnClickListener(JalviroFormClickListener(action = 2, fragment = this))

        // A VIN known from the vehicle prefills the field. A blank or null VIN leaves the field as
        // it is.
        if(!vehicle.vehicleVIN.isNullOrBlank()){
            car_vin.updateValue(vehicle.vehicleVIN ?: "")
        }

        val gson = StringFormatter.createGson()
        // Only the driver fields and the drivers limit are restored. The VIN, car type and picker
        // choice are not read back from the saved data.
        val savedData = storage.storage
                .getString("ID_JALVIRO_FORM_DATA")
        if(savedData != null) {
            val data = gson.fromJson(savedData, JalviroFormData::class.java)
            limit_drivers.isChecked = data.limitDrivers
            driver_name.updateValue(data.name)
            driver_lastname.updateValue(data.surname)
            driver_middlename.updateValue(data.middleName)
            driver_email.updateValue(data.email)
            driver_phone.updateValue(data.phone)
            driver_birthday.updateValue(data.birthday)
            // getOrNull lets a saved licence with fewer than two parts restore whatever parts
            // exist.
            val splitDriverLicence = data.driverLicense.split(" ")
            splitDriverLicence.getOrNull(0)?.let { driver_drive_licence_series.updateValue(it.trim()) }
            splitDriverLicence.getOrNull(1)?.let { driver_drive_licence_number.updateValue(it.trim()) }
        }

        // ProfileFillConsumer fills the form from the profile and NoOpConsumer ignores errors.
        // This runs once per view, and onPause clearing disposables cancels it if the reply has
        // not arrived.
        retrofitServices
            .profileData
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(ProfileFillConsumer(this), NoOpConsumer.INSTANCE)
            .addTo(disposables)

        // Only OTHER vehicles use the picker. For the rest it is hidden and dropped from
        // validation, and a vehicle with a known VIN also hides and skips the VIN input.
        if (vehicle.carType == CarTypes.CarType.OTHER) {
            val carModelsJson = AssetReader.readAsset(requireContext(), "renessans_car_models.json")
            val carModels = GsonBuilder().create().fromJson(carModelsJson, RenessansCarMarksAndModelsResponse::class.java).data
            // LinkedHashMap keeps the makes in the order they appear in the asset.
            mark_and_model_picker.carMarksAndModels = carModels.associateTo(LinkedHashMap()) {
                it.make to it.models.map { it.model }
            }
            mark_and_model_picker.isVisible = true
        } else{
            mark_and_model_picker.isVisible = false
            validatableFields.remove(mark_and_model_picker)
            if(!vehicle.vehicleVIN.isNullOrBlank()) {
                car_vin.isVisible = false
                vehicle_block_title.isVisible = false
                validatableFields.remove(car_vin)
            }
        }

        // Each validated field reports changes back through onTabSelected, which triggers saving;
        // every entry must be an ObroDexField or this cast throws.
        validatableFields.forEach { (it as ObroDexField).callback = this }
        AnalyticsLogger.logEvent(RemoteCommandStatus.JALVIRO_FORM)
    }

    /**
     * Only the fact that an event arrived matters, not the value 1 it carries.
     */
    private val clickSubject = PublishSubject.create<Int>()
    /**
     * Both properties are set when the fragment is constructed, so they are ready before
     * onViewCreated reads storage and the API service.
     */
    private val storage = SettingsManager(SharedPrefsStorage(App.getAppContext()))
    private val retrofitServices: ApiService = ApiClient.getRetrofit(0, true, true).create(ApiService::class.java)

    override fun onResume() {
        super.onResume()
        // Saves the form whenever a field reports a change, at most once per second
        clickSubject.throttleFirst(1000, TimeUnit.MILLISECONDS)
                .observeOn(Schedulers.io())
                .doOnNext {
                    val gson = GsonBuilder().create()
                    storage.storage.saveString(gson.toJson(buildFormData()), "ID_JALVIRO_FORM_DATA")
                }
                .subscribe()
                .addTo(disposables)

        // When there is no activity, no state observer is added.
        val activity = activity as JalviroScreen?
        disposables.add(activity?.stateSubject?.observeOn(AndroidSchedulers.mainThread())?.subscribe({
            // A calculated state shows prepayment and cost, hides the calculate button and locks
            // every field and the drivers checkbox. Any other state, such as the StateIdle from
            // the recalculate button, reverses all of this.
            when (it) {
                is JalviroState.StateCalculated -> {
                    calculation_description.isVisible = false
                    calculate_button.isVisible = false
                    calculation_info.text = getString(R.string.jalviro_cost_description, it.prepayment)
                    calculation_prepayment.text = getString(R.string.jalviro_prepayment, it.prepayment)
                    calculation_cost.text = getString(R.string.jalviro_cost_value, it.cost)
                    calculation_group.isVisible = true
                    // Every validated entry is cast to ObroDexField, just as in onViewCreated.
                    validatableFields.forEach { (it as ObroDexField).finishEditing() }
                    limit_drivers.isEnabled = false
                }
                else -> {
                    calculation_group.isVisible = false
                    calculation_description.isVisible = true
                    calculate_button.isVisible = true
                    validatableFields.forEach { (it as ObroDexField).editDone = false }
                    limit_drivers.isEnabled = true
                }
            }
        }, StackTracePrinter))
    }

    /**
     * Every field got this fragment as its callback in onViewCreated, so each change feeds the
     * autosave stream.
     */
    override fun onTabSelected(view: View) {
        clickSubject.onNext(1)
    }


    /**
     * clear() disposes the current subscriptions but leaves the container usable, so the next
     * onResume can add new ones to it.
     */
    private val disposables = CompositeDisposable()

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        // This stops autosave and the state observer, plus any profile request still pending. Only
        // the first two are recreated on resume.
        disposables.clear()
    }

    companion object {
        val EMPTY: JalviroFormFragment? = null

        @JvmField
        val sgrModelCodes: List<String> = listOf("3303", "3909", "2206")
    }
}
