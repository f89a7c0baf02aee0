/*
 * Shows and edits the user's profile: name fields, birthday, advertising consent and an avatar. On
 * create, the fields are filled from a ProfileData passed in the intent, from a local asset
 * database in demo mode, or from a network load whose result goes to AccountDataConsumer. The save
 * menu item chains a profile update on ApiService with a user-info request on MobileBankApi, and
 * stores the same values locally at once. Photos arriving in onActivityResult, after a VK login or
 * under request codes 100 and 200, are scaled to 150 by 150, then uploaded or stored on the
 * device, and shown. onPause clears the save chain, while onDestroy ends only the profile load.
 */
package app.squadron.ui.profile

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import app.crypto.DateUtils
import app.database.AssetDatabase
import app.database.DatabaseSaveHelper
import app.database.AssetReader
import app.database.SettingsManager
import app.database.SharedPrefsStorage
import app.squadron.App
import app.squadron.Network.request.MBCreateUserInfoAccountRequest
import app.squadron.Network.request.MBSaveUserImageRequest
import app.squadron.Network.request.SaveProfileDataRequest
import app.squadron.Storage.models.ProfileData
import app.squadron.api.ApiClient
import app.squadron.api.ApiService
import app.squadron.api.MobileBankApi
import app.squadron.dialogs.ImageStorage
import app.squadron.handlers.DatePickerFragment
import app.squadron.handlers.DialogDismissListener
import app.squadron.handlers.PhotoDeleteEventListener
import app.squadron.isuzu.R
import app.squadron.profile.callbacks.AccountDataConsumer
import app.squadron.profile.callbacks.AccountErrorConsumer
import app.squadron.profile.callbacks.AccountHideLoadingAction
import app.squadron.profile.callbacks.AccountLoadingConsumer
import app.squadron.profile.callbacks.DatePickedTextUpdater
import app.squadron.profile.callbacks.PhotoSourceListener
import app.squadron.profile.callbacks.ProfileDataMapper
import app.squadron.ui.profile.ProfileAccountScreen.EmptyAction as SaveCompleteAction
import app.squadron.profile.callbacks.SaveErrorConsumer
import app.squadron.profile.callbacks.VkPhotoCallback
import app.squadron.ui.BlockBottom
import app.squadron.ui.BlockHeader
import app.squadron.ui.ScreenNewPIN
import app.squadron.ui.profile.widgets.ProfileField
import app.squadron.util.AppUtils
import app.squadron.util.DebugLog
import app.vk.users.UserPhotoRequest
import com.vk.api.sdk.VK
import com.vk.api.sdk.auth.VKAccessToken
import com.vk.api.sdk.auth.VKAuthCallback
import de.hdodenhof.circleimageview.CircleImageView
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Action
import io.reactivex.rxjava3.internal.disposables.EmptyDisposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.ByteArrayOutputStream
import java.io.IOException

class ProfileAccountScreen : AppCompatActivity() {
    /**
     * Set either from the intent extra or from the form on each save. saveProfileLocally reads it
     * and does nothing while it is null.
     */
    var savedProfile: ProfileData? = null

    /**
     * Serves both the profile load in onCreate and the first half of the save chain. It is built
     * once per activity instance with the arguments shown.
     */
    private val retrofitServices: ApiService =
        ApiClient.getRetrofit(
            0,
            true,
            true
        ).create(ApiService::class.java)

    /**
     * Serves the second half of the save chain and the avatar upload, both keyed by userId.
     */
    val userRepository: MobileBankApi = ApiClient.getMobileBankApi()
    /**
     * Assigned in onCreate before any click handler can run, so the save and upload paths may read
     * it. It falls back to an empty string when USER_ID is missing.
     */
    lateinit var userId: String

    private val sessionStorage = SettingsManager(SharedPrefsStorage(App.getAppContext()))

    private val disposables = CompositeDisposable()
    /**
     * Guards against overlapping saves. EmptyDisposable always reports itself disposed, so the
     * first save tap passes the check. Later taps are ignored until this chain ends or onPause
     * clears it.
     */
    private var saveDisposable: Disposable = EmptyDisposable.INSTANCE
    /**
     * Kept outside the disposables set, so clearing that set in onPause leaves the profile load
     * running. The load is disposed only in onDestroy.
     */
    private var profileLoadDisposable: Disposable = EmptyDisposable.INSTANCE

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.profile_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.save) {
            // In demo mode, saving only shows a toast. Nothing is sent or written.
            if (App.demoMode) {
                AppUtils.showToast(
                    this,
                    getString(R.string.profile_save_unavailable)
                )
            } else if (saveDisposable.isDisposed) {
                // The birthday is read back as the text the date picker or fillProfileFields put
                // in the view. It is sent as-is, with no conversion back from the display format.
                val formattedDate =
                    findViewById<TextView>(R.id.birthday_value).text.toString()

                val request = SaveProfileDataRequest(
                    findViewById<ProfileField>(R.id.name_input)
                        .value,
                    findViewById<ProfileField>(R.id.surname_input).value,
                    formattedDate
                )
                // Nothing runs yet. The request fires only when the combined chain below is
                // subscribed, and the loading consumer runs at that moment.
                val apiCall =
                    retrofitServices.updateProfileData(request)
                        .subscribeOn(Schedulers.io())
                        .doOnSubscribe(AccountLoadingConsumer(this))

                val middleName =
                    findViewById<ProfileField>(R.id.middle_name_input).value
                val advertSwitch =
                    findViewById<SwitchCompat>(R.id.advert_switch)
                // Only the MobileBankApi request carries the advertising consent.
                // SaveProfileDataRequest does not.
                val advertingAllowed: Boolean = advertSwitch.isChecked

                val mbRequest = MBCreateUserInfoAccountRequest(
                    userId,
                    findViewById<ProfileField>(R.id.name_input)
                        .value,
                    findViewById<ProfileField>(R.id.surname_input)
                        .value,
                    middleName,
                    formattedDate,
                    advertingAllowed
                )
                val mbApiCall =
                    userRepository.createUserInfoAccount(
                        userId,
                        mbRequest
                    )

                    // andThen starts mbApiCall only after the profile update completes, so a
                    // failure in the first call skips the second. Either error goes to
                    // SaveErrorConsumer. The hide-loading action runs on the main thread whether
                    // the chain succeeds or fails.
                    val d =
                        apiCall
                        .andThen(mbApiCall)
                            .observeOn(AndroidSchedulers.mainThread())
                            .doFinally(AccountHideLoadingAction(this))
                            .subscribe(
                                SaveCompleteAction,
                                SaveErrorConsumer(this)
                            )
                    disposables.add(d)
                    // Keeping this reference lets the isDisposed check above block a second tap
                    // while this chain is still running.
                    saveDisposable = d

                    // The local copy is built and saved straight after subscribing, not on
                    // success. The database therefore holds the form values even if both network
                    // calls later fail.
                    val updatedProfile = ProfileData(
                        findViewById<ProfileField>(R.id.name_input)
                            .value,
                        findViewById<ProfileField>(R.id.surname_input)
                            .value,
                        findViewById<ProfileField>(R.id.middle_name_input)
                            .value,
                        formattedDate,
                        findViewById<ProfileField>(R.id.email_input)
                            .value,
                        findViewById<ProfileField>(R.id.phone_input)
                            .value
                    )
                    savedProfile = updatedProfile
                    saveProfileLocally()
            }
        }
        return true
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile_account)

        // Must run before any handler that builds a request, because userId is lateinit.
        userId = sessionStorage.storage.getString("USER_ID") ?: ""

        val toolbar = BlockHeader(this)
        findViewById<FrameLayout>(R.id.toolbar_container)
            .addView(toolbar)
        toolbar.setHeaderText(getString(R.string.profile_account_title))
        toolbar.setBackButton(false)

        // The second argument is passed to BlockBottom unchanged.
        val bottomBar = BlockBottom(this, 3)
        findViewById<FrameLayout>(R.id.bottom_nav_container)
            .addView(bottomBar)

        if (App.demoMode) {
            // Inside this branch App.demoMode is already true, so phone is always "demo" and the
            // stored NUMBER is never read here.
            val phone = if (App.demoMode) {
                "demo"
            } else {
                SharedPrefsStorage(this).getString("NUMBER")
                    ?.replace("+", "")
            }
            // Only in demo mode is a photo restored from device storage. Otherwise the avatar
            // stays hidden until a new one arrives through onActivityResult.
            val savedPhoto = ImageStorage.loadImage(
                this,
                phone
            )
            if (savedPhoto != null) {
                showPhoto(savedPhoto)
            }
        }

        // An intent extra takes priority. When it is present, no network or database load happens
        // at all.
        val passedProfile =
            intent?.getParcelableExtra<ProfileData>(
                "profile_data"
            )
        if (passedProfile != null) {
            savedProfile = passedProfile
            fillProfileFields(passedProfile)
        } else {
            val loadedProfile = if (App.demoMode) {
                // The asset database is closed right after one read. The loaded profile gets a
                // fixed middle name through copy; if loadProfile returns null, the result stays
                // null.
                val db = AssetDatabase(this)
                val localProfile = db.loadProfile()
                val demoProfile =
                    localProfile?.copy(middleName = "Иванович")
                db.close()
                demoProfile
            } else {
                // The fields are filled asynchronously by AccountDataConsumer. This branch yields
                // null, so the fillProfileFields call below leaves the form untouched for now.
                retrofitServices.getProfileData()
                    .subscribeOn(Schedulers.io())
                    .flatMap(ProfileDataMapper<app.squadron.Network.response.ProfileDataResponse, io.reactivex.rxjava3.core.Single<Any>>(this))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        AccountDataConsumer(this),
                        AccountErrorConsumer(this)
                    ).also {
                        profileLoadDisposable = it
                    }
                null
            }
            fillProfileFields(loadedProfile)
        }

        // The avatar and both placeholders open the same source dialog. The delete option appears
        // only when photo_view is visible at that moment.
        findViewById<CircleImageView>(R.id.photo_view)
            .setOnClickListener { showPhotoSourceDialog(this) }
        findViewById<ImageView>(R.id.photo_placeholder)
            .setOnClickListener { showPhotoSourceDialog(this) }
        findViewById<ImageView>(R.id.photo_placeholder_camera)
            .setOnClickListener { showPhotoSourceDialog(this) }
        // The value and its label open the same picker with the same limits. initialDate is used
        // only while the value view is blank.
        findViewById<TextView>(R.id.birthday_value).setOnClickListener {
            showDatePicker(
                this,
                findViewById(R.id.birthday_value),
                initialDate = "01.01.2000",
                maxDaysAgo = 1
            )
        }
        findViewById<TextView>(R.id.birthday_label).setOnClickListener {
            showDatePicker(
                this,
                findViewById(R.id.birthday_value),
                initialDate = "01.01.2000",
                maxDaysAgo = 1
            )
        }

        // The PIN entry is only hidden in demo mode. Its click listener is still set, but a GONE
        // view receives no taps.
        if (App.demoMode) {
            findViewById<TextView>(R.id.change_pin).visibility = View.GONE
        }
        findViewById<TextView>(R.id.change_pin).setOnClickListener {
            startActivity(Intent(this, ScreenNewPIN::class.java))
        }

        findViewById<TextView>(R.id.logout_view)
            .setOnClickListener {
                // Confirming runs PhotoDeleteEventListener and cancelling runs
                // DialogDismissListener. Both are shared singletons, not bound to this activity.
                AlertDialog.Builder(
                    ContextThemeWrapper(
                        this,
                        R.style.AlertDialogCustom
                    )
                ).apply {
                    setTitle(getString(R.string.delete_confirm))
                    setMessage(getString(R.string.delete_description))
                    setPositiveButton(
                        getString(R.string.button_confirm),
                        PhotoDeleteEventListener.INSTANCE
                    )
                    setNegativeButton(
                        resources.getString(R.string.button_cancel),
                        DialogDismissListener.INSTANCE
                    )
                    setCancelable(true)
                    show()
                }
            }

        // Email and phone are shown but locked. Their values still go into the local ProfileData
        // on save.
        findViewById<ProfileField>(R.id.email_input)
            .disableEditing()
        findViewById<ProfileField>(R.id.phone_input)
            .disableEditing()
    }

    fun saveProfileLocally() {
        // Demo mode never writes to the database. A null savedProfile also ends here without
        // writing.
        if (App.demoMode) return
        val profile = savedProfile ?: return
        // A new helper is opened and closed on every call, on the calling thread.
        val helper =
            DatabaseSaveHelper(
                this,
                "profile_list"
            )
        helper.saveProfile(profile)
        helper.close()
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        // VK gets the result first. Only when it does not claim the result are the request codes
        // below checked.
        val vkHandled = VK.onActivityResult(
            requestCode,
            resultCode,
            data,
            object : VKAuthCallback {
                override fun onLogin(token: VKAccessToken) {
                    DebugLog.logDebug(
                        "VK login success",
                        javaClass
                    )
                    // The loader is shown before the photo request starts. showPhoto hides it
                    // again if VkPhotoCallback passes it a bitmap.
                    findViewById<ProgressBar>(R.id.photo_loader)
                        .visibility = View.VISIBLE
                    VK.execute(
                        UserPhotoRequest(),
                        VkPhotoCallback(
                            this@ProfileAccountScreen
                        )
                    )
                }

                override fun onLoginFailed(code: Int) {
                    DebugLog.logDebug(
                        "VK login error",
                        javaClass
                    )
                }
            })
        if (!vkHandled) {
            // Code 100 expects a Bitmap in the extras under "data". If it is missing, raw and
            // rotated are null, uploadPhoto gets null, and showPhoto does nothing.
            if (requestCode == 100 && resultCode == Activity.RESULT_OK && data != null) {
                val raw = data.extras?.get("data") as Bitmap?
                val rotated = raw?.let { scalePhoto(it) }
                uploadPhoto(rotated)
                showPhoto(rotated)
            } else if (requestCode == 200 && resultCode == Activity.RESULT_OK && data != null) {
                // Code 200 expects a content URI, which AssetReader decodes. An IOException is
                // only printed, so no photo is shown or uploaded.
                val selectedImage = data.data
                try {
                    val assert =
                        AssetReader.loadBitmap(
                            this,
                            selectedImage
                        )
                    val scaledSelected = scalePhoto(assert)
                    uploadPhoto(scaledSelected)
                    showPhoto(scaledSelected)
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onPause() {
        // The profile load is not in this set, so it keeps running across a pause.
        super.onPause()
        // This cancels any pending save whenever the screen pauses, so a
        // save cut short here is not retried.
        disposables.clear()
    }

    override fun onDestroy() {
        profileLoadDisposable.dispose()
        super.onDestroy()
    }

    fun showPhoto(photo: Bitmap?) {
        // A null bitmap leaves the view state unchanged. Otherwise the avatar is shown and both
        // the placeholder and the loader are hidden.
        photo?.let { bitmap ->
            findViewById<CircleImageView>(R.id.photo_view)
                .setImageBitmap(bitmap)
            findViewById<ImageView>(R.id.photo_placeholder)
                .visibility = View.INVISIBLE
            findViewById<ProgressBar>(R.id.photo_loader)
                .visibility = View.GONE
            findViewById<CircleImageView>(R.id.photo_view)
                .visibility = View.VISIBLE
        }
    }

    fun scalePhoto(bitmap: Bitmap): Bitmap {
        // Width and height are both forced to 150, so the aspect ratio is not kept. For example, a
        // 300 by 200 image becomes 150 by 150. Filtering is off, so pixels are sampled without
        // smoothing.
        return Bitmap.createScaledBitmap(
            bitmap,
            150,
            150,
            false
        )
    }

    fun fillProfileFields(profileData: ProfileData?) {
        // Null input leaves every field as it was. This is how the async branch in onCreate skips
        // the first fill.
        profileData?.let { data ->
            findViewById<ProfileField>(
                R.id.name_input
            ).applyValue(data.name)
            findViewById<ProfileField>(
                R.id.middle_name_input
            ).applyValue(data.middleName)
            findViewById<ProfileField>(
                R.id.surname_input
            ).applyValue(data.surname)
            findViewById<ProfileField>(
                R.id.email_input
            ).applyValue(data.email)
            findViewById<ProfileField>(
                R.id.phone_input
            ).applyValue(data.phone)
            // This exact timestamp string is treated as "no birthday", and the view keeps its
            // current text. Any other value goes through DateUtils into the display form.
            if (data.birthday != "0001-01-01T00:00:00") {
                findViewById<TextView>(
                    R.id.birthday_value
                ).text = DateUtils.toUserFriendlyDateString(data.birthday)
            }
        }
    }

    fun uploadPhoto(photo: Bitmap?) {
        // In the enabled mode, the photo is saved on the device under the "demo" key instead of
        // being uploaded. The NUMBER branch cannot run because App.demoMode is already true here.
        if (App.demoMode) {
            photo?.let {
                ImageStorage.saveImage(
                    this,
                    it, if (App.demoMode) {
                        "demo"
                    } else {
                        SharedPrefsStorage(this).getString(
                            "NUMBER"
                        )?.replace("+", "")
                    } ?: ""
                )
            }
            return
        }
        // Outside demo mode, the bitmap is PNG-encoded and then Base64-encoded with DEFAULT flags,
        // which insert line breaks. The quality value is ignored for PNG. A null photo sends an
        // empty string.
        userRepository.uploadUserImage(
            userId,
            MBSaveUserImageRequest(
                photo?.let {
                    val output = ByteArrayOutputStream()
                    it.compress(
                        Bitmap.CompressFormat.PNG,
                        100,
                        output
                    )
                    android.util.Base64.encodeToString(
                        output.toByteArray(),
                        android.util.Base64.DEFAULT
                    )
                } ?: ""
            )
        )
            .subscribeOn(Schedulers.io())
            .doOnSubscribe {
                // The progress bar is shown when the upload subscribes and hidden in doFinally, on
                // both success and failure. The subscription is not added to disposables, so
                // onPause does not cancel it.
                findViewById<ProgressBar>(
                    R.id.progress_bar
                ).visibility = View.VISIBLE
            }
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally {
                findViewById<ProgressBar>(
                    R.id.progress_bar
                ).visibility = View.GONE
            }
            .subscribe(
                EmptyAction,
                {
                    // Any upload error gives one generic toast. The photo already shown by the
                    // caller stays in place.
                    AppUtils.showToast(
                        this,
                        getString(R.string.something_gone_wrong)
                    )
                })
    }

    fun showPhotoSourceDialog(activity: ProfileAccountScreen) {
        val activityRef = activity
        // Option order is gallery, then camera if any camera exists, then VK, then delete if a
        // photo is showing. Positions therefore shift: without a camera, VK is at index 1 instead
        // of 2.
        val options =
            mutableListOf(
                activityRef.getString(R.string.profile_photo_from_gallery)
            )
        if (activityRef.packageManager.hasSystemFeature(
                "android.hardware.camera.any"
            )
        ) {
            options.add(
                activityRef.getString(R.string.profile_photo_from_camera)
            )
        }
        options.add(
            activityRef.getString(R.string.profile_photo_from_vk)
        )
        if (activityRef.findViewById<CircleImageView>(
                R.id.photo_view
            ).visibility == View.VISIBLE) {
            options.add(
                activityRef.getString(R.string.profile_delete_photo)
            )
        }
        val items =
            options.toTypedArray()
        val dialogBuilder = AlertDialog.Builder(activityRef)
        // The same array goes to PhotoSourceListener, so the listener gets exactly the list that
        // was shown for this device and photo state.
        dialogBuilder.setItems(
            items,
            PhotoSourceListener(activityRef, items)
        )
        dialogBuilder.show()
    }

    fun showDatePicker(
        activity: ProfileAccountScreen,
        targetView: TextView,
        minDaysFromNow: Int = -1,
        maxDaysAgo: Int = -1,
        maxDaysAhead: Int = -1,
        initialDate: String = ""
    ) {
        // The current text of the view wins over initialDate. For example, an empty view with
        // initialDate "01.01.2000" opens at that date, and a blank view with no initialDate passes
        // a null calendar.
        val initialText = when {
            targetView.text.isNotBlank() -> targetView.text.toString()
            initialDate.isNotBlank() -> initialDate
            else -> null
        }

        val initialCalendar = initialText?.let {
            DateUtils.userFriendlyToCalendar(it)
        }

        // The chosen date is written back into targetView. That text is what the save path later
        // reads as the birthday.
        val cb =
            DatePickedTextUpdater(
                targetView
            )

        val datePickerFragment =
            DatePickerFragment(
                cb,
                initialCalendar,
                minDaysFromNow,
                maxDaysAgo,
                maxDaysAhead
            )

        datePickerFragment.show(activity.supportFragmentManager, "datePicker")
    }

    /**
     * A shared no-op completion used for both the save chain (through the SaveCompleteAction
     * alias) and the avatar upload. Success causes no UI change beyond what doFinally does.
     */
    object EmptyAction : Action {
        override fun run() {}

    }

    companion object {
        const val defaultFlag = 0
    }
}
