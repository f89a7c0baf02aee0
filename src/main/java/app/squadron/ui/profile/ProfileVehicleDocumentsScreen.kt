/*
 * Shows the documents of one vehicle passed in the launching intent under "vehicle", lets the user
 * set document dates and attach photos, and saves the edited fields to two backend APIs. onCreate
 * builds the header, bottom bar, photo list and date-field listeners. In demo mode it then fills a
 * few fields directly; otherwise it requests vehicle info and hands the result to
 * VehicleDocumentsConsumer or VehicleDocumentsErrorConsumer. The save menu item chains
 * updateCarInfo and then createVehicleInfo, reading values from the views at the moment of the
 * tap. All subscriptions share the disposables container, which is cleared when the screen
 * finishes or is destroyed, while saveInfoDisposable tracks only the latest save.
 */
package app.squadron.ui.profile

import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.squadron.App
import app.squadron.Network.request.MBCreateVehicleInfoRequest
import app.squadron.Network.request.SaveCarInfoRequest
import app.squadron.isuzu.R
import app.squadron.ui.BlockBottom
import app.squadron.ui.BlockHeader
import app.squadron.ui.CarListItem
import app.squadron.ui.profile.models.DocumentPhoto
import app.squadron.ui.profile.widgets.ProfileField
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import app.squadron.util.AppUtils
import app.squadron.api.ApiService
import app.squadron.api.MobileBankApi
import app.squadron.api.ApiClient
import app.database.AssetReader
import app.crypto.DateUtils
import app.squadron.handlers.DatePickerFragment
import app.squadron.profile.callbacks.DateTextUpdater
import shared.app.ui.profile.PhotoSourceClickListener
import app.squadron.profile.callbacks.VehicleDocumentsConsumer
import shared.app.ui.profile.VehicleDocumentsErrorConsumer
import shared.app.ui.profile.VehicleErrorConsumer
import app.squadron.profile.callbacks.VehicleHideLoadingAction
import app.squadron.profile.callbacks.VehicleLoadingConsumer
import app.squadron.ui.profile.ProfileAccountScreen.EmptyAction as VehicleSuccessAction
import app.squadron.ui.documents.photos.DocumentPhotosAdapter

/**
 * Экран Профиль - Мои автомобили - документы автомобиля
 */
class ProfileVehicleDocumentsScreen : AppCompatActivity(),
        DocumentPhotosAdapter.OnPhotoActionListener
{
    // Assigned in onCreate from the intent extra. If the extra is missing or is not a CarListItem,
    // the screen finishes without assigning it, and any later read throws
    // UninitializedPropertyAccessException.
    lateinit var vehicle: CarListItem

    // Serves the vehicle info request in onCreate and the second step of a save.
    val vehicleApi: MobileBankApi = ApiClient.getMobileBankApi()
    // Serves only the first step of a save, updateCarInfo. Its result is chained with andThen, so
    // it is a Completable that yields no value.
    val vehicleService: ApiService = ApiClient.getRetrofit(0, true, true).create<ApiService>(
            ApiService::class.java)

    // Adapter for the document photo list, created with this screen as its OnPhotoActionListener.
    // Photo taps and photo-source requests come back here, and onActivityResult appends picked
    // photos to its photos list.
    val photoSourceDialog: DocumentPhotosAdapter = DocumentPhotosAdapter(this)

    // Holds every request subscription of this screen, so onPause (when finishing) and onDestroy
    // can cancel them all at once.
    val disposables = CompositeDisposable()

    // Starts as an already-disposed handle, so the first save passes the isDisposed check in
    // onOptionsItemSelected. A Completable subscription reports itself disposed once it completes
    // or fails, which lets the next save start.
    var saveInfoDisposable: Disposable = Disposable.disposed()

    /**
     * Click-обработчик полей Даты
     */
    class DateFieldClickListener(private val index: Int,
            val screen: ProfileVehicleDocumentsScreen) : View.OnClickListener
    {
        // Each date field has a label view and a value view, and both open the same picker with
        // the value view as its target. The index must match the one given to that view in
        // onCreate.
        override fun onClick(v: View)
        {
            // Indices 0 and 1 pass minDaysFromNow = 1 for the diagnostic card. Indices 2 to 5 pass
            // maxDaysAgo = 0 for the PTS and STS dates.
            when (index)
            {
            // Диаг. карта
                0, 1 -> screen.showDatePicker(
                        screen.findViewById<TextView>(R.id.diagnostic_card_date_value),
                        minDaysFromNow = 1)
            // Дата выдачи ПТС
                2, 3 -> screen.showDatePicker(
                        screen.findViewById<TextView>(R.id.pts_date_value),
                        maxDaysAgo = 0)
            // Дата выдачи СТС
                4, 5 -> screen.showDatePicker(
                        screen.findViewById<TextView>(R.id.sts_date_value),
                        maxDaysAgo = 0)
                else -> throw NullPointerException()
            }
        }
    }

    /**
     * Показывает диалог выбора даты для поля
     */
    fun showDatePicker(target: TextView,
            minDaysFromNow: Int = -1,
            maxDaysAgo: Int = -1,
            maxDaysAhead: Int = -1)
    {
        // A blank field gives a null initialDate. Otherwise the shown text is parsed by
        // DateUtils.userFriendlyToCalendar, so the picker receives the date the field already
        // displays.
        target.text.run {
            val dateTime = if (!isBlank()) DateUtils.userFriendlyToCalendar(toString())
            else null

            // Limits left at -1 are passed on unchanged. DateTextUpdater gets the same view that
            // supplied the initial date, so the read and the write use one field.
            DatePickerFragment(callback = DateTextUpdater(target),
                    initialDate = dateTime,
                    minDaysFromNow = minDaysFromNow,
                    maxDaysAgo = maxDaysAgo,
                    maxDaysAhead = maxDaysAhead).show(supportFragmentManager, "datePicker")
        }
    }

    /**
     * Переход к предпросмотру
     */
    override fun onPhotoClick(document: DocumentPhoto)
    {
        // Sends the tapped photo under the "document" extra. DocumentPhoto therefore has to be a
        // type that putExtra accepts.
        startActivity(Intent(this,
                ProfileDocumentPreviewScreen::class.java)
                .apply {
                    putExtra("document", document)
                })
    }

    /**
     * Отображение диалоговых окон
     */
    override fun showPhotoSourceDialog(recyclerAdapter: DocumentPhotosAdapter)
    {
        // Handles only requests from this screen's own photo adapter; requests from any other
        // adapter are ignored.
        if (recyclerAdapter == photoSourceDialog)
        {
            // Откуда - из галереи, или с камеры?
            val items = mutableListOf<String>().apply {
                add(getString(R.string.profile_photo_from_gallery))

                // The camera option is added only when the device reports a camera. The list
                // therefore holds one or two entries, and the gallery is always first.
                if (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY))
                {
                    add(getString(R.string.profile_photo_from_camera))
                }
            }.toTypedArray()

            AlertDialog.Builder(this).run {
                // PhotoSourceClickListener gets the same array that is shown, so a chosen index
                // maps to the text the user saw.
                setItems(items, PhotoSourceClickListener(items))

                show()
            }
        }
    }

    /**
     * Стартовый метод.
     */
    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)

        (intent.getSerializableExtra("vehicle") as? CarListItem)?.run {
            // Everything in this block runs only when the intent carries a CarListItem. Otherwise
            // the elvis branch finishes the activity before any layout is set.
            vehicle = this

            setContentView(R.layout.activity_profile_vehicle_documents)

            // Заголовок
            BlockHeader(this@ProfileVehicleDocumentsScreen).also {
                findViewById<FrameLayout>(R.id.toolbar_container).addView(it)

                it.setHeaderText(getString(R.string.vehicle))
                it.setBackButton(false)
            }

            // нижнее меню
            BlockBottom(this@ProfileVehicleDocumentsScreen,
                    3).also {
                findViewById<FrameLayout>(R.id.bottom_nav_container).addView(it)
            }

            // Attaching the shared adapter here is what makes photo taps and the additions from
            // onActivityResult show up in the list.
            findViewById<RecyclerView>(R.id.document_photos).adapter = photoSourceDialog

            // клик-листенеры на полях даты
            with(findViewById<TextView>(R.id.diagnostic_card_date_label)) {
                // Indices 0 to 5 go to the label and value of each date field in turn and must
                // stay in step with the when in DateFieldClickListener.
                setOnClickListener(DateFieldClickListener(0, this@ProfileVehicleDocumentsScreen))
            }

            with(findViewById<TextView>(R.id.diagnostic_card_date_value)) {
                setOnClickListener(DateFieldClickListener(1, this@ProfileVehicleDocumentsScreen))
            }

            with(findViewById<TextView>(R.id.pts_date_label)) {
                setOnClickListener(DateFieldClickListener(2, this@ProfileVehicleDocumentsScreen))
            }

            with(findViewById<TextView>(R.id.pts_date_value)) {
                setOnClickListener(DateFieldClickListener(3, this@ProfileVehicleDocumentsScreen))
            }

            with(findViewById<TextView>(R.id.sts_date_label)) {
                setOnClickListener(DateFieldClickListener(4, this@ProfileVehicleDocumentsScreen))
            }

            with(findViewById<TextView>(R.id.sts_date_value)) {
                setOnClickListener(DateFieldClickListener(5, this@ProfileVehicleDocumentsScreen))
            }

            // Данные о ТС
            if (App.demoMode)
            {
                // просто отображаем данные
                findViewById<TextView>(R.id.vin_input).text = vehicle.vehicleVIN

                // In demo mode only the VIN, plate and name are filled and no request is made. A
                // null car number becomes an empty string before formatting.
                findViewById<ProfileField>(R.id.plate_number_input).also { field ->
                    field.applyValue(AssetReader.formatPlateNumber(vehicle.carNumber ?: ""))
                }

                findViewById<TextView>(R.id.vehicle_mark_model_value).text = vehicle.carName
            }
            else
            {
                // Получаем инфо по автомобилю
                vehicleApi.getVehicleInfo(vehicleID = vehicle.vehicleID ?: "")
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(VehicleDocumentsConsumer(this@ProfileVehicleDocumentsScreen),
                                VehicleDocumentsErrorConsumer(this@ProfileVehicleDocumentsScreen)).also { disposable ->

                            disposables.add(disposable)
                        }
            }
        } ?: run { finish() }
    }

    /**
     * Панель меню
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean
    {
        // Inflates the menu that holds the save item handled in onOptionsItemSelected.
        menuInflater.inflate(R.menu.profile_menu, menu)

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean
    {
        with(item)
        {
            when (itemId)
            {
                // In demo mode saving only shows a message. Otherwise a new save starts only if no
                // save has run yet or the previous one has ended.
                R.id.save -> {
                    if (App.demoMode) AppUtils.showToast(this@ProfileVehicleDocumentsScreen,
                            getString(R.string.profile_save_unavailable))
                    // новый запрос не отправляется, пока выполняется предыдущий
                    else if (saveInfoDisposable.isDisposed)
                    {
                        // createVehicleInfo is subscribed only after updateCarInfo completes, so a
                        // failure of the first skips the second and goes to VehicleErrorConsumer.
                        // Field values are read here, when the chain is built, not when the
                        // requests run. The loading consumer runs on subscribe, and the hide
                        // action runs on completion, error or disposal.
                        vehicleService.updateCarInfo(vehicle.vehicleID,
                                SaveCarInfoRequest(plateNumber = findViewById<ProfileField>(
                                        R.id.plate_number_input).value,
                                        stsNumer = findViewById<ProfileField>(
                                                R.id.sts_number).value)).subscribeOn(Schedulers.io()).andThen(
                                vehicleApi.createVehicleInfo(
                                        authtoken = vehicle.vehicleID ?: "",
                                        request = MBCreateVehicleInfoRequest(vehicleId = vehicle
                                                .vehicleID ?: "",
                                                vin = vehicle.vehicleVIN ?: "",
                                                plateNumber = findViewById<ProfileField>(
                                                        R.id.plate_number_input).value,
                                                ptsNumber = findViewById<ProfileField>(
                                                        R.id.pts_number).value,
                                                ptsIssueDate = findViewById<TextView>(
                                                        R.id.pts_date_value).text.toString(),
                                                stsNumber = findViewById<ProfileField>(
                                                        R.id.sts_number).value,
                                                stsIssueDate = findViewById<TextView>(
                                                        R.id.sts_date_value).text.toString(),
                                                diagnosticsCardNumber = findViewById<ProfileField>(
                                                        R.id.diagnostic_card_number).value,
                                                diagnosticsCardExpireDate = findViewById<TextView>(
                                                        R.id.diagnostic_card_date_value).text.toString()))).subscribeOn(Schedulers.io()).doOnSubscribe(
                                VehicleLoadingConsumer(this@ProfileVehicleDocumentsScreen)).observeOn(
                                AndroidSchedulers.mainThread()).doFinally(
                                VehicleHideLoadingAction(this@ProfileVehicleDocumentsScreen)).subscribe(
                                VehicleSuccessAction,
                                VehicleErrorConsumer(this@ProfileVehicleDocumentsScreen)).also { disposable ->
                            disposables.add(disposable)

                            // Kept separately so the in-progress check can see this save. It is
                            // also held in disposables so that closing the screen can cancel it.
                            saveInfoDisposable = disposable
                        }
                    }
                }
            }

            // Every item, whether handled or not, is reported as consumed.
            return true
        }
    }

    /**
     * A photo from the gallery (200) or the camera (100) joins the document's photos.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        if ((requestCode == 200 || requestCode == 100) && resultCode == RESULT_OK && uri != null)
        {
            // The new photo's index is the list size before the add, so with two photos already
            // present the next one gets index 2. A cancelled pick or one without a URI changes
            // nothing.
            photoSourceDialog.photos.add(DocumentPhoto(photoSourceDialog.photos.size, uri.toString()))
            // The adapter is not told which position was added, so the whole list is redrawn.
            photoSourceDialog.notifyDataSetChanged()
        }
    }

    override fun onPause()
    {
        super.onPause()

        // clear() disposes every running request, including an unfinished save, but keeps the
        // container usable for later subscriptions. Data is requested only in onCreate, so
        // requests are cancelled only when the screen is closing and not on a temporary pause.
        if (isFinishing) disposables.clear()
    }

    override fun onDestroy()
    {
        super.onDestroy()

        // Clears again for the case where onPause ran while the screen was not finishing, so no
        // request outlives the activity.
        disposables.clear()
    }
}
