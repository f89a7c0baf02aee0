/*
 * Collects a new vehicle's registration details over a four-page form and then saves them through
 * two chained calls. The step field picks which data block is visible: the next button increments
 * it and showStep redraws, while refresh moves back one page. On creation a car list load runs,
 * and its result reaches CarDetailsBinder on the main thread. Both this load and the final save
 * are added to disposables, so onDestroy releases them together.
 */
package app.squadron.ui

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import app.squadron.App
import app.squadron.Network.request.MBCreateVehicleInfoRequest
import app.squadron.Network.request.SaveCarInfoRequest
import app.squadron.api.ApiClient
import app.squadron.api.ApiService
import app.squadron.handlers.CarAddingErrorHandler
import app.squadron.handlers.CarDetailsBinder
import app.squadron.handlers.CarsForVehicleLoader
import app.squadron.handlers.DatePickerFragment
import app.squadron.handlers.DatePickerTextSetter
import app.squadron.handlers.ErrorLogConsumer
import app.squadron.handlers.LoadingProgressShower
import app.squadron.handlers.Refreshable
import app.squadron.isuzu.R
import app.squadron.ui.profile.widgets.ProfileField
import app.crypto.DateUtils
import app.obrodex.format.normalizedText
import unnamed.ResultHandler

class CarAddingFinalScreen: AppCompatActivity(), Refreshable {
    /**
     * Current page, 1 to 4 while the form is shown; it reaches 5 only for a moment inside
     * showStep, which sets it back to 4 before saving.
     */
    var step = 1
    /**
     * Both API objects are built when the activity object is constructed, before onCreate runs.
     */
    val retrofitServices = ApiClient.getRetrofit(0, true, true).create(ApiService::class.java)
    val scheduler = ApiClient.getMobileBankApi()
    /**
     * Starts as EmptyDisposable.INSTANCE, which reports itself disposed, so the first save is
     * allowed; it reports not disposed while a save is running.
     */
    var saveInfoDisposable: io.reactivex.rxjava3.disposables.Disposable = io.reactivex.rxjava3.internal.disposables.EmptyDisposable.INSTANCE
    val disposables = io.reactivex.rxjava3.disposables.CompositeDisposable()
    lateinit var blockHeader: BlockHeader


    companion object {
        /**
         * Opens a date picker that writes the chosen date into view. If the view already holds
         * text, DateUtils.userFriendlyToCalendar parses it as the initial date; otherwise null is
         * passed. Any bound the caller leaves unset reaches DatePickerFragment as -1.
         */
        fun showDatePicker(screen: CarAddingFinalScreen, view: TextView, minDaysFromNow: Int = -1, maxDaysAgo: Int = -1, maxDaysAhead: Int = -1) {
            val newFragment = DatePickerFragment(DatePickerTextSetter(view), if (view.text.isBlank()) null else DateUtils.userFriendlyToCalendar(view.text.toString()), minDaysFromNow, maxDaysAgo, maxDaysAhead)
            newFragment.show(screen.supportFragmentManager, "datePicker")
        }
    }

    /**
     * Each case hides the neighbouring blocks and shows its own, so moving one step in either
     * direction leaves only the current block visible; for example, going from 3 back to 2 hides
     * blocks 1 and 3.
     */
    fun showStep() {
        when (step) {
            1 -> {
                blockHeader.setHeaderText(getString(R.string.profile_vehicle_data))
                blockHeader.setBackButton(false)
                (findViewById(R.id.data_block_2) as ConstraintLayout).visibility = View.GONE
                (findViewById(R.id.data_block_1) as ConstraintLayout).visibility = View.VISIBLE
            }
            2 -> {
                blockHeader.setHeaderText(getString(R.string.profile_diagnostic_card))
                // The back button is turned on here and not touched in steps 3 and 4, so it stays
                // shown there; only step 1 hides it.
                blockHeader.setBackButton(true)
                (findViewById(R.id.data_block_1) as ConstraintLayout).visibility = View.GONE
                (findViewById(R.id.data_block_3) as ConstraintLayout).visibility = View.GONE
                (findViewById(R.id.data_block_2) as ConstraintLayout).visibility = View.VISIBLE
            }
            3 -> {
                blockHeader.setHeaderText(getString(R.string.profile_pts))
                (findViewById(R.id.data_block_2) as ConstraintLayout).visibility = View.GONE
                (findViewById(R.id.data_block_4) as ConstraintLayout).visibility = View.GONE
                (findViewById(R.id.data_block_3) as ConstraintLayout).visibility = View.VISIBLE
            }
            4 -> {
                blockHeader.setHeaderText(getString(R.string.profile_sts))
                (findViewById(R.id.data_block_3) as ConstraintLayout).visibility = View.GONE
                (findViewById(R.id.data_block_4) as ConstraintLayout).visibility = View.VISIBLE
            }
            5 -> {
                // Steps back to 4 so the form stays on the last page, and pressing next again
                // retries the save if the earlier one has finished.
                step--
                if (saveInfoDisposable.isDisposed()) {
                    // All field values are read now, when the chain is assembled, not when it
                    // runs; the !! on normalizedText makes a null date throw here before any
                    // request starts. createVehicleInfo is subscribed only after updateCarInfo
                    // completes, and an error in the first call skips the second.
                    val saveRequest = retrofitServices.updateCarInfo(App.vehicleId, SaveCarInfoRequest((findViewById(R.id.plate_number_input) as ProfileField).value, (findViewById(R.id.sts_number) as ProfileField).value))
                            .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                            .andThen(scheduler.createVehicleInfo(App.vehicleId, MBCreateVehicleInfoRequest(
                                    App.vehicleId,
                                    App.carVin,
                                    (findViewById(R.id.plate_number_input) as ProfileField).value,
                                    (findViewById(R.id.pts_number) as ProfileField).value,
                                    normalizedText(findViewById(R.id.pts_date_value) as TextView, "pts_date_value")!!,
                                    (findViewById(R.id.sts_number) as ProfileField).value,
                                    normalizedText(findViewById(R.id.sts_date_value) as TextView, "sts_date_value")!!,
                                    (findViewById(R.id.diagnostic_card_number) as ProfileField).value,
                                    normalizedText(findViewById(R.id.diagnostic_card_date_value) as TextView, "diagnostic_card_date_value")!!)))
                            .doOnSubscribe(LoadingProgressShower(this))
                    // Moves completion and error delivery to the main thread, so the handlers
                    // below can touch views.
                    val observedRequest = io.reactivex.rxjava3.internal.operators.completable.CompletableObserveOn(saveRequest, io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                    // ResultHandler(0) is the doFinally action, run once after completion, error
                    // or disposal; ResultHandler(1) receives completion and CarAddingErrorHandler
                    // receives errors.
                    saveInfoDisposable = io.reactivex.rxjava3.internal.operators.completable.CompletableDoFinally(observedRequest, ResultHandler(0, this))
                            .subscribe(ResultHandler(1, this), CarAddingErrorHandler<Throwable>(this))
                    // Kept in disposables so onDestroy can release it together with the car list
                    // load.
                    disposables.add(saveInfoDisposable)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_car_adding_final)

        // Step starts at 1, so the header gets the step 1 title; it is added at index 0 of
        // container, above the data blocks.
        blockHeader = BlockHeader(this)
        blockHeader.setHeaderText(getString(R.string.profile_vehicle_data))
        (findViewById(R.id.container) as LinearLayout).addView(blockHeader, 0)

        (findViewById(R.id.next_button) as Button).setOnClickListener { view ->
            step++
            showStep()
        }

        (findViewById(R.id.skip_button) as TextView).setOnClickListener { view ->
            finish()
        }

        (findViewById(R.id.vin_input) as TextView).text = App.carVin
        (findViewById(R.id.vehicle_mark_model_value) as TextView).text = App.carName

        (findViewById(R.id.diagnostic_card_date_label) as TextView).setOnClickListener { view ->
            showDatePicker(this, findViewById(R.id.diagnostic_card_date_value) as TextView, minDaysFromNow = 1)
        }
        (findViewById(R.id.diagnostic_card_date_value) as TextView).setOnClickListener { view ->
            showDatePicker(this, findViewById(R.id.diagnostic_card_date_value) as TextView, minDaysFromNow = 1)
        }
        (findViewById(R.id.pts_date_label) as TextView).setOnClickListener { view ->
            showDatePicker(this, findViewById(R.id.pts_date_value) as TextView, maxDaysAgo = 0)
        }
        (findViewById(R.id.pts_date_value) as TextView).setOnClickListener { view ->
            showDatePicker(this, findViewById(R.id.pts_date_value) as TextView, maxDaysAgo = 0)
        }
        (findViewById(R.id.sts_date_label) as TextView).setOnClickListener { view ->
            showDatePicker(this, findViewById(R.id.sts_date_value) as TextView, maxDaysAgo = 0)
        }
        (findViewById(R.id.sts_date_value) as TextView).setOnClickListener { view ->
            showDatePicker(this, findViewById(R.id.sts_date_value) as TextView, maxDaysAgo = 0)
        }
        
        //on load
        val carsRequest = io.reactivex.rxjava3.internal.operators.single.SingleFlatMap(retrofitServices.getCarsList(), CarsForVehicleLoader(this))
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
        // getCarsList's result passes through CarsForVehicleLoader to produce a second Single; its
        // value goes to CarDetailsBinder and its error to ErrorLogConsumer.
        val observer = io.reactivex.rxjava3.internal.observers.ConsumerSingleObserver(CarDetailsBinder(this), ErrorLogConsumer.INSTANCE)
        // Subscribe with delivery on the main thread; subscription failures are rethrown as NullPointerException
        try {
            carsRequest.observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread()).subscribe(observer)
        } catch (e: NullPointerException) {
            // Passed on as is so it is not wrapped a second time.
            throw e
        } catch (e: Throwable) {
            // Fatal errors such as VirtualMachineError leave here unchanged; anything else is
            // wrapped below with the original as cause.
            io.reactivex.rxjava3.exceptions.Exceptions.throwIfFatal(e)
            val failure = NullPointerException("subscribeActual failed")
            failure.initCause(e)
            throw failure
        }
        // ConsumerSingleObserver is itself a Disposable, so adding it lets onDestroy cancel a load
        // still in flight.
        disposables.add(observer)
    }

    override fun refresh() {
        // Moves back one page and redraws; with step at 1 the value becomes 0, which matches no
        // case in showStep, so the view is left as it is.
        step--
        showStep()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // After dispose the composite also disposes anything added later, so a save started after
        // this point would be cancelled at once.
        disposables.dispose()
    }

    fun findCachedViewById(id: Int): View? = findViewById(id)
}
