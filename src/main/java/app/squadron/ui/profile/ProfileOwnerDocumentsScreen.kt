/*
 * Shows and edits the owner's document details: city, passport and driving licence data. onCreate
 * connects a debounced city field to an address-suggestion lookup and points six date views at one
 * shared date picker. Outside demo mode it also loads the stored profile for the user id read from
 * settings. The save menu item copies every field from the views into one request and sends it,
 * and saveDataDisposable keeps saves from overlapping. Network calls run on the io scheduler and
 * deliver on the main thread; onPause cancels pending city lookups and onDestroy cancels the
 * profile load.
 */
package app.squadron.ui.profile

import app.squadron.util.AppUtils
import app.squadron.App
import app.squadron.Network.request.DadataSuggestionsBound
import app.squadron.Network.request.DadataSuggestionsRequest
import app.squadron.Network.request.MBCreateUserInfoOwnerRequest
import app.squadron.api.ApiClient
import app.squadron.api.DadataApi
import app.squadron.api.MobileBankApi
import app.crypto.DateUtils
import app.database.SettingsManager
import app.database.SharedPrefsStorage
import app.squadron.handlers.DatePickerFragment
import app.squadron.handlers.callbacks.CitySuggestionsErrorConsumer
import app.squadron.handlers.callbacks.CitySuggestionsSuccessConsumer
import app.squadron.profile.callbacks.DateSelectionTextUpdater
import app.squadron.handlers.NoOpRunnable as NoOpAction
import app.squadron.profile.callbacks.OwnerDocumentsConsumer
import app.squadron.handlers.callbacks.OwnerDocumentsErrorConsumer
import app.squadron.profile.callbacks.OwnerHideLoadingAction
import app.squadron.profile.callbacks.OwnerLoadingConsumer
import app.squadron.handlers.callbacks.OwnerSaveErrorConsumer
import app.squadron.isuzu.R
import app.squadron.ui.BlockBottom
import app.squadron.ui.BlockHeader
import app.squadron.ui.profile.widgets.ProfileAutocompleteField
import app.squadron.ui.profile.widgets.ProfileField

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.Group

import java.util.concurrent.TimeUnit

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * The screen keeps no model of the form: the layout views are the only state, and save reads them
 * back by id.
 */
class ProfileOwnerDocumentsScreen : AppCompatActivity() {
    private val dadataApi: DadataApi = ApiClient.dadataApi()
    private val ownerInfoApi: MobileBankApi = ApiClient.getMobileBankApi()
    /**
     * Settings are read through SharedPrefsStorage over the application context rather than this
     * activity, so the manager does not hold on to the activity.
     */
    private val session: SettingsManager = SettingsManager(SharedPrefsStorage(App.getAppContext()))
    /**
     * Starts as an already disposed handle, so the first dispose() before a lookup does nothing
     * and needs no null check.
     */
    private var citySearchDisposable: Disposable = Disposable.disposed()
    /**
     * Holds the city lookups. onPause clears it, and clear() leaves it usable for lookups started
     * after resume.
     */
    private val disposables = CompositeDisposable()

    /**
     * Set in onCreate before any request uses it; it is an empty string when no USER_ID is stored.
     */
    private lateinit var userId: String

    /**
     * Starts disposed so the first save tap passes the isDisposed guard. It then holds the running
     * save until that save ends or is disposed.
     */
    private var saveDataDisposable: Disposable = Disposable.disposed()

    /**
     * Kept only so onDestroy can cancel a profile load that is still in flight.
     */
    private var profileLoadDisposable: Disposable = Disposable.disposed()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_profile_owner_documents)

        this.userId = session.storage.getString("USER_ID") ?: ""

        BlockHeader(this).let {
            findViewById<FrameLayout>(R.id.toolbar_container).addView(it)
            it.setHeaderText(getString(R.string.obrodex_tab_owner))
            it.setBackButton(false)
        }
        // The 3 is passed to BlockBottom as given; its meaning lies in BlockBottom.
        BlockBottom(this, 3).let {
            findViewById<FrameLayout>(R.id.bottom_nav_container).addView(it)
        }

        // Typing that pauses for 300 ms emits the latest text once. A burst of keystrokes
        // therefore costs one suggestion request, not one per character.
        findViewById<ProfileAutocompleteField>(R.id.city_input).textChangeSubject
            .debounce(300, TimeUnit.MILLISECONDS)
            .subscribe({
                // A lookup runs only while no suggestion is selected. Once the user picks a city,
                // later text events fire no requests until the selection is cleared.
                if (findViewById<ProfileAutocompleteField>(R.id.city_input)
                        .selectedItem == null
                ) {
                    // The same "city" bound is passed as both the lower and the upper limit of the
                    // request.
                    val bounds = DadataSuggestionsBound("city")
                    // Cancelling the previous lookup first means only the latest text's response
                    // reaches the success consumer. Without it, a slow older reply could overwrite
                    // newer suggestions.
                    citySearchDisposable.dispose()
                    val disposable = dadataApi.suggestAddress(
                        DadataSuggestionsRequest(it, bounds, bounds)
                    )
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                            CitySuggestionsSuccessConsumer(this),
                            CitySuggestionsErrorConsumer(this)
                        )
                    // The request is also tracked in the composite so onPause can cancel it.
                    disposables.add(disposable)
                    citySearchDisposable = disposable
                }
            })

        // When the switch is on, the separate driving-start date is hidden because save then
        // reuses the licence issue date.
        findViewById<SwitchCompat>(R.id.drive_begin_same_switch)
            .setOnCheckedChangeListener { _, checked ->
                findViewById<Group>(R.id.drive_begin_date_group).visibility =
                    if (checked) View.GONE else View.VISIBLE
            }

        // Each label and its value view open the same picker, and the picker always writes into
        // the value view: 0/1 for the licence date, 2/3 for the driving start, 4/5 for the
        // passport date.
        findViewById<TextView>(R.id.drive_license_date_label).setOnClickListener(
            DateFieldClickListener(0, this)
        )
        findViewById<TextView>(R.id.drive_license_date_value).setOnClickListener(
            DateFieldClickListener(1, this)
        )

        findViewById<TextView>(R.id.drive_begin_date_label).setOnClickListener(
            DateFieldClickListener(2, this)
        )
        findViewById<TextView>(R.id.drive_begin_date_value).setOnClickListener(
            DateFieldClickListener(3, this)
        )

        findViewById<TextView>(R.id.passport_date_label).setOnClickListener(
            DateFieldClickListener(4, this)
        )
        findViewById<TextView>(R.id.passport_date_value).setOnClickListener(
            DateFieldClickListener(5, this)
        )


        // Profile data is loaded only when App.demoMode is false; in the enabled mode saving is
        // refused too, so the form stays empty and read-only in effect.
        if (!App.demoMode) {
            // The success and error consumers receive this activity. Disposing in onDestroy keeps
            // them from running against a destroyed screen.
            val userPolicy = ownerInfoApi.getUserInfo(userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    OwnerDocumentsConsumer(this),
                    OwnerDocumentsErrorConsumer(this)
                )
            profileLoadDisposable = userPolicy
        }
    }

    /**
     * Returns true for every item, so items other than save are also reported as handled.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.save -> {
                // In demo mode nothing is sent, and only a toast is shown.
                if (App.demoMode) {
                    AppUtils.showToast(this, getString(R.string.profile_save_unavailable))
                } else {
                    // A tap while a save is still running is ignored. The guard opens again once
                    // that request has ended or been disposed.
                    if (saveDataDisposable.isDisposed) {
                        // Each field is the raw text of its view at tap time, so dates are sent in
                        // the same display format the picker wrote. The city name and code become
                        // empty strings when no suggestion is selected.
                        val info = MBCreateUserInfoOwnerRequest(
                            userId,
                            city = findViewById<ProfileAutocompleteField>(R.id.city_input)
                                .selectedItem?.cityName ?: "",
                            cityKladr = findViewById<ProfileAutocompleteField>(R.id.city_input)
                                .selectedItem?.cityKladr ?: "",
                            passportNumber = findViewById<ProfileField>(R.id.passport_number)
                                .getValue(),
                            passportIssueDate = findViewById<TextView>(R.id.passport_date_value)
                                .text.toString(),
                            passportIssuer = findViewById<ProfileField>(R.id.passport_issuer)
                                .getValue(),
                            passportIssuerCode = findViewById<ProfileField>(R.id.passport_unit_number)
                                .getValue(),
                            drivingLicenseNumber = findViewById<ProfileField>(R.id.drive_licence_number)
                                .getValue(),
                            drivingLicenseIssueDate = findViewById<TextView>(R.id.drive_license_date_value)
                                .text.toString(),
                            drivingStartDate = (
                                if (findViewById<SwitchCompat>(R.id.drive_begin_same_switch)
                                        .isChecked
                                ) {
                                    // With the switch on, the start date is the licence issue
                                    // date. For example, a licence date of 01.01.2015 is sent as
                                    // both drivingLicenseIssueDate and drivingStartDate, whatever
                                    // the hidden begin field holds.
                                    findViewById<TextView>(R.id.drive_license_date_value)
                                } else {
                                    findViewById<TextView>(R.id.drive_begin_date_value)
                                }
                            ).text.toString()
                        )
                        // doOnSubscribe shows the loading state and doFinally hides it after
                        // success, error or dispose, so the indicator cannot stay stuck. Success
                        // needs no further action.
                        saveDataDisposable = ownerInfoApi.createUserInfoOwner(userId, info)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnSubscribe(OwnerLoadingConsumer(this@ProfileOwnerDocumentsScreen))
                            .doFinally(OwnerHideLoadingAction(this@ProfileOwnerDocumentsScreen))
                            .subscribe(NoOpAction.INSTANCE, OwnerSaveErrorConsumer(this))
                    }
                }
            }
        }
        return true
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.profile_menu, menu)
        return true
    }

    /**
     * onPause only clears the city lookups; the profile load and any save in progress are left
     * running.
     */
    override fun onPause() {
        super.onPause()
        // clear() cancels pending lookups but keeps the composite usable; the profile load runs
        // until destroy, and the city subscription itself is never added, so it keeps delivering
        // text after a pause and resume.
        disposables.clear()
    }

    override fun onDestroy() {
        profileLoadDisposable.dispose()
        super.onDestroy()
    }

    companion object {
        /**
         * The -1 defaults are passed to DatePickerFragment unchanged; how it reads them is decided
         * there.
         */
        fun showDatePicker(
            activity: ProfileOwnerDocumentsScreen,
            view: TextView,
            minDaysFromNow: Int = -1,
            maxDaysAgo: Int = -1,
            maxDaysAhead: Int = -1
        ) {
            // The picker opens on the date already in the view, or with no preset date when the
            // view is blank. DateSelectionTextUpdater writes the chosen date back into the same
            // view.
            DatePickerFragment(
                DateSelectionTextUpdater(view),
                if (view.text.isBlank()) {
                    null
                } else {
                    DateUtils.userFriendlyToCalendar(view.text.toString())
                },
                minDaysFromNow,
                maxDaysAgo,
                maxDaysAhead
            ).show(activity.supportFragmentManager, "datePicker")
        }
    }

    // Opens the date picker for the value field that belongs to the clicked label or value view.
    private class DateFieldClickListener(
        private val index: Int,
        private val target: Any
    ) : View.OnClickListener {
        /**
         * Every branch passes maxDaysAgo = 0 and leaves the other limits at their defaults. Only
         * the target view differs, and target is cast to the screen on each click because it is
         * stored as Any.
         */
        override fun onClick(view: View) {
            when (index) {
                0 -> {
                    val target = target as ProfileOwnerDocumentsScreen
                    showDatePicker(
                        target,
                        target.findViewById<TextView>(R.id.drive_license_date_value),
                        maxDaysAgo = 0
                    )
                }
                1 -> {
                    val target = target as ProfileOwnerDocumentsScreen
                    showDatePicker(
                        target,
                        target.findViewById<TextView>(R.id.drive_license_date_value),
                        maxDaysAgo = 0
                    )
                }
                2 -> {
                    val target = target as ProfileOwnerDocumentsScreen
                    showDatePicker(
                        target,
                        target.findViewById<TextView>(R.id.drive_begin_date_value),
                        maxDaysAgo = 0
                    )
                }
                3 -> {
                    val target = target as ProfileOwnerDocumentsScreen
                    showDatePicker(
                        target,
                        target.findViewById<TextView>(R.id.drive_begin_date_value),
                        maxDaysAgo = 0
                    )
                }
                4 -> {
                    val target = target as ProfileOwnerDocumentsScreen
                    showDatePicker(
                        target,
                        target.findViewById<TextView>(R.id.passport_date_value),
                        maxDaysAgo = 0
                    )
                }
                5 -> {
                    val target = target as ProfileOwnerDocumentsScreen
                    showDatePicker(
                        target,
                        target.findViewById<TextView>(R.id.passport_date_value),
                        maxDaysAgo = 0
                    )
                }
                else -> throw NullPointerException()
            }
        }
    }
}
