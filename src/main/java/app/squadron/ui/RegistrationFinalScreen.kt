/*
 * Runs a four-step registration form: steps 1 to 3 each show one data block (personal data, driver
 * licence, passport) and step 4 submits everything. A single step counter drives the screen; the
 * next button raises it, refresh lowers it, and updateStepUi redraws for the current value. On
 * submit, a profile update request runs first and, once it finishes without error, a registration
 * request follows; success opens AuthScreen. The same submit also stores the entered profile in
 * the local database straight away. Date fields open a DatePickerFragment that writes the chosen
 * date back into the tapped field.
 */
package app.squadron.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group

import app.squadron.App
import app.squadron.Network.request.MBRegistrationUserInfoRequest
import app.squadron.Network.request.SaveProfileDataRequest
import app.squadron.Storage.models.ProfileData
import app.squadron.isuzu.R
import app.squadron.ui.profile.widgets.ProfileField
import app.squadron.handlers.DatePickedConsumer
import app.squadron.handlers.DatePickerFragment
import app.squadron.handlers.Refreshable
import app.squadron.handlers.RegistrationErrorHandler
import app.squadron.handlers.RegistrationProgressConsumer
import app.squadron.api.ApiClient
import app.squadron.api.ApiService
import app.squadron.api.MobileBankApi
import app.database.DatabaseSaveHelper
import app.database.SettingsManager
import app.database.SharedPrefsStorage
import app.crypto.DateUtils

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

class RegistrationFinalScreen : AppCompatActivity(), Refreshable {
    /**
     * Source of USER_ID, EMAIL and NUMBER, which are read at submit time.
     */
    private val preferences = SettingsManager(SharedPrefsStorage(App.getAppContext()))
    private val userService: MobileBankApi = ApiClient.getMobileBankApi()
    /**
     * This client is built separately from userService, which comes from
     * ApiClient.getMobileBankApi(). The profile update and the user registration therefore go through
     * different API objects.
     */
    private val registrationApi: ApiService = ApiClient.getRetrofit(0, true, true).create(ApiService::class.java)
    /**
     * Starts out disposed so the first submit passes the step-4 guard; while a submission is still
     * running, the guard makes further taps return early.
     */
    private var saveProfileDisposable: Disposable = Disposable.disposed()
    /**
     * Runs from 1 to 4; 1 to 3 pick the visible block, and 4 triggers submission.
     */
    private var step=1
    private lateinit var blockHeader: BlockHeader

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_registration_final)

        blockHeader = BlockHeader(this)
        blockHeader.setHeaderText(getString(R.string.profile_personal_data))
        findViewById<LinearLayout>(R.id.container).addView(blockHeader, 0)
        // blockHeader must already be created here, because updateStepUi writes to it; this first
        // call shows the step 1 block.
        updateStepUi()

        preferences.storage.saveInt(1, "NEW_FEATURES_SHOWN_VERSION")
        // Each tap only advances the counter; updateStepUi does the work for the new value. The
        // counter stops at 4, so a tap at step 4 submits again.
        findViewById<Button>(R.id.next_button).setOnClickListener { if(step<4)step++;updateStepUi() }
        // Leaves for the car list without sending anything, and closes this screen.
        findViewById<TextView>(R.id.skip_button).setOnClickListener { startCarRegistration() }
        // The birthday picker gets maxDaysAgo 1 and a default of 01.01.2000, which is used only
        // while the field is empty.
        findViewById<TextView>(R.id.birthday_label).setOnClickListener { showDatePicker(findViewById(R.id.birthday_value),maxDaysAgo = 1,initialDate = "01.01.2000") }
        findViewById<TextView>(R.id.birthday_value).setOnClickListener { showDatePicker(findViewById(R.id.birthday_value),maxDaysAgo = 1,initialDate = "01.01.2000") }
        findViewById<TextView>(R.id.drive_license_date_label).setOnClickListener { showDatePicker(findViewById(R.id.drive_license_date_value),maxDaysAgo = 0) }
        findViewById<TextView>(R.id.drive_license_date_value).setOnClickListener { showDatePicker(findViewById(R.id.drive_license_date_value),maxDaysAgo = 0) }
        findViewById<TextView>(R.id.drive_begin_date_label).setOnClickListener { showDatePicker(findViewById(R.id.drive_begin_date_value),maxDaysAgo = 0) }
        findViewById<TextView>(R.id.drive_begin_date_value).setOnClickListener { showDatePicker(findViewById(R.id.drive_begin_date_value),maxDaysAgo = 0) }
        findViewById<TextView>(R.id.passport_date_label).setOnClickListener { showDatePicker(findViewById(R.id.passport_date_value),maxDaysAgo = 0) }
        findViewById<TextView>(R.id.passport_date_value).setOnClickListener { showDatePicker(findViewById(R.id.passport_date_value),maxDaysAgo = 0) }

        // When checked, the separate driving start date is hidden, and at submit the licence issue
        // date is sent as the driving start date instead.
        findViewById<SwitchCompat>(R.id.drive_begin_same_switch).setOnCheckedChangeListener { _, isChecked ->
            findViewById<Group>(R.id.drive_begin_date_group).visibility = if(isChecked){View.GONE}else{View.VISIBLE}
        }
    }

    /**
     * Finishing here removes this screen from the back stack.
     */
    private fun startCarRegistration() {
        startActivity(Intent(this, CarListScreen::class.java))
        finish()
    }

    /**
     * Step 4 still shows the passport block, so going back from it takes two decrements: 4 becomes
     * 2, showing the licence block. From 3 the counter goes to 2, and from 2 to 1. From 1 it
     * becomes 0, which matches no branch, so the view stays as it is until the next tap brings it
     * back to 1.
     */
    override fun refresh() {
        if(step==4)step--
        step--
        updateStepUi()
    }

    /**
     * Step 3 does not touch the back button, so it keeps the state set at step 2. Step 4 changes
     * no visibility, so the passport block stays on screen during submission.
     */
    private fun updateStepUi(){
       when(step){
            1 -> {
                blockHeader.setHeaderText(getString(R.string.profile_personal_data))
                blockHeader.setBackButton(false)
                findViewById<ConstraintLayout>(R.id.data_block_2).visibility = View.GONE
                findViewById<ConstraintLayout>(R.id.data_block_1).visibility = View.VISIBLE
            }
            2 -> {
                blockHeader.setHeaderText(getString(R.string.profile_driver_license))
                blockHeader.setBackButton(true)
                findViewById<ConstraintLayout>(R.id.data_block_1).visibility = View.GONE
                findViewById<ConstraintLayout>(R.id.data_block_3).visibility = View.GONE
                findViewById<ConstraintLayout>(R.id.data_block_2).visibility = View.VISIBLE
            }
            3 -> {
                blockHeader.setHeaderText(getString(R.string.profile_passport))
                findViewById<ConstraintLayout>(R.id.data_block_2).visibility = View.GONE
                findViewById<ConstraintLayout>(R.id.data_block_3).visibility = View.VISIBLE
            }
            4 ->{
                // Blocks a second submission while the current one has not finished.
                if(!saveProfileDisposable.isDisposed)return
                val userId = preferences.storage.getString("USER_ID")
                // Read once and reused for both requests and the local save, so all three carry
                // the same text.
                val birthdayStr = findViewById<TextView>(R.id.birthday_value).text.toString()
                // The profile update subscribes on the IO scheduler and signals progress to the
                // activity on subscribe. The registerUser request object is built now from the
                // current field values. It runs only after the update finishes without error.
                // Results come back on the main thread, and an error from either request goes to
                // RegistrationErrorHandler.
                saveProfileDisposable = registrationApi.updateProfileData(
                    SaveProfileDataRequest(
                        name = findViewById<ProfileField>(R.id.name_input).getValue(),
                        surname = findViewById<ProfileField>(R.id.surname_input).getValue(),
                        dateOfBirth = birthdayStr,
                    )
                )
                    .subscribeOn(Schedulers.io())
                    .doOnSubscribe(RegistrationProgressConsumer(this))
                    .andThen(
                        userService.registerUser(userId, MBRegistrationUserInfoRequest(
                                uid = userId,
                                name = findViewById<ProfileField>(R.id.name_input).getValue(),
                                surname = findViewById<ProfileField>(R.id.surname_input).getValue(),
                                middleName = findViewById<ProfileField>(R.id.middle_name_input).getValue(),
                                birthday = birthdayStr,
                                passportNumber = findViewById<ProfileField>(R.id.passport_number).getValue(),
                                passportIssueDate = findViewById<TextView>(R.id.passport_date_value).text.toString(),
                                passportIssuer = findViewById<ProfileField>(R.id.passport_issuer).getValue(),
                                passportIssuerCode = findViewById<ProfileField>(R.id.passport_unit_number).getValue(),
                                drivingLicenseNumber = findViewById<ProfileField>(R.id.drive_licence_number).getValue(),
                                drivingLicenseIssueDate = findViewById<TextView>(R.id.drive_license_date_value).text.toString(),

                                drivingStartDate = findViewById<TextView>(
                                    if(!findViewById<SwitchCompat>(R.id.drive_begin_same_switch).isChecked) R.id.drive_begin_date_value else R.id.drive_license_date_value
                                ).text.toString(),
                        )))
                        .observeOn(AndroidSchedulers.mainThread())
                        .doFinally { }
                        .subscribe(
                            {
                                // On success, opens AuthScreen with these extras and closes this
                                // screen.
                                val intent = Intent(this, AuthScreen::class.java)
                                intent.putExtra("CODE", "0")
                                intent.putExtra("isPhone", true)
                                intent.putExtra("isEdit", true)
                                startActivity(intent)

                                finish()
                            },
                            RegistrationErrorHandler(this)
                        )

                // Runs right after subscribe, without waiting for the network result, so the local
                // profile is stored even if registration later fails. A missing email or phone
                // becomes an empty string.
                val profileData = ProfileData(
                    name = findViewById<ProfileField>(R.id.name_input).getValue(),
                    surname = findViewById<ProfileField>(R.id.surname_input).getValue(),
                    middleName = findViewById<ProfileField>(R.id.middle_name_input).getValue(),
                    birthday = birthdayStr,
                    email = preferences.storage.getString("EMAIL") ?: "",
                    phone = preferences.storage.getString("NUMBER") ?: ""
                )
                // The helper is opened, used for one save and closed in sequence.
                val databaseSaveHelper = DatabaseSaveHelper(this, "profile_list")
                databaseSaveHelper.saveProfile(profileData)
                databaseSaveHelper.close()
            }
        }
    }

    /**
     * The -1 defaults are passed to DatePickerFragment unchanged, and DatePickedConsumer writes
     * the picked date into dateText.
     */
    fun showDatePicker(dateText: TextView, minDaysFromNow: Int = -1, maxDaysAgo: Int = -1, maxDaysAhead: Int = -1, initialDate: String = "") {
        // The field's own text wins; the given default only applies while the field is blank.
        val initialDate = if((dateText.text.isNotBlank()) || initialDate.isBlank()) { dateText.text.takeIf(CharSequence::isNotBlank)?.toString() } else initialDate
        // Example: with the birthday field blank and a default of 01.01.2000, that string is
        // converted here. With both the field and the default blank, the picker gets null.
        val initialDateLong = initialDate?.let(DateUtils::userFriendlyToCalendar)
        DatePickerFragment(
            DatePickedConsumer(dateText),
            initialDateLong,
            minDaysFromNow,
            maxDaysAgo,
            maxDaysAhead
        ).show(supportFragmentManager, "datePicker")
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing on destroy cancels any save still in flight once the screen is gone.
        saveProfileDisposable.dispose()
    }

    companion object{
        const val DEFAULT_INDEX = 0
    }
}
