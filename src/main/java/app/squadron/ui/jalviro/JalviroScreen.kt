/*
 * Runs the KASKO flow inside host_fragment by swapping fragments as the user moves on: the car
 * list, then the form for the chosen car, then the error or success screen. The form side shares
 * stateSubject and lastFormData with this activity. sendRequest reads both when it mails the
 * request off the main thread.
 */
package app.squadron.ui.jalviro

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import app.carlist.ui.CarListFragment
import app.jalviro.callbacks.EmailSendTask
import app.jalviro.callbacks.HideLoadingRunnable
import app.jalviro.callbacks.JalviroErrorFragment
import app.jalviro.callbacks.JalviroFormFragment
import app.jalviro.callbacks.JalviroRequestErrorConsumer
import app.jalviro.callbacks.JalviroState
import app.jalviro.callbacks.JalviroSuccessFragment
import app.jalviro.callbacks.ShowLoadingConsumer
import app.squadron.analytics.AnalyticsLogger
import app.squadron.analytics.RemoteCommandStatus
import app.squadron.isuzu.R
import app.squadron.ui.BlockBottom
import app.squadron.ui.BlockHeader
import app.squadron.ui.CarListItem
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.subjects.BehaviorSubject

/**
 * Per-minute KASKO: the car list first, then the form (JalviroFormFragment), which calculates the
 * cost; the request is then sent by mail and ends on the success or the error screen.
 */
class JalviroScreen : AppCompatActivity(), CarListFragment.OnCarSelectedListener {

    /** Idle until a cost is calculated; a form that resumes gets the current state at once. */
    val stateSubject: BehaviorSubject<JalviroState> = BehaviorSubject.createDefault(JalviroState.StateIdle)

    /** The form as it was when the cost was last asked for; the request sends it. */
    var lastFormData: JalviroFormData? = null

    /**
     * Starts as an already-disposed instance, so the dispose in onDestroy has nothing to end when
     * no calculation was stored here.
     */
    var calculationDisposable: Disposable = Disposable.disposed()
    /**
     * Holds the send requests. Disposing it in onDestroy stops their callbacks from reaching the
     * fragment manager after the screen is gone.
     */
    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_jalviro)
        val header = BlockHeader(this)
        findViewById<LinearLayout>(R.id.container).addView(header, 0)
        header.headerText = getString(R.string.services_jalviro_title)
        header.setBackButton(true)
        // After recreation the FragmentManager restores the current fragment and the back stack,
        // so the car list is added only on a fresh start.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(R.id.host_fragment, CarListFragment()).commit()
        }
        findViewById<LinearLayout>(R.id.container).addView(BlockBottom(this, 3))
    }

    /**
     * Kept on the back stack as "CarList", so Back from the form returns to the list.
     */
    override fun onCarSelected(item: CarListItem) {
        showForm(item, "CarList")
    }

    /** With no cars the form opens for an empty car, and Back from it leaves the screen. */
    override fun onCarListEmpty() {
        showForm(CarListItem(), null)
    }

    private fun showForm(car: CarListItem, backStackName: String?) {
        val form: Fragment = JalviroFormFragment().apply {
            // The car is passed as a Serializable under "arg_vehicle".
            arguments = Bundle().apply { putSerializable("arg_vehicle", car) }
        }
        with(supportFragmentManager.beginTransaction()) {
            replace(R.id.host_fragment, form)
            // A null name adds no back-stack entry, so the form simply replaces the list.
            backStackName?.let { addToBackStack(it) }
            commit()
        }
    }

    fun onFetchKbmStart() {
        findViewById<View>(R.id.progress_bar).visibility = View.VISIBLE
    }

    fun onFetchKbmDone() {
        findViewById<View>(R.id.progress_bar).visibility = View.GONE
    }

    /** The KBM service answered without a result. */
    fun showError() {
        showErrorState()
    }

    /** No base price for this car: the cost cannot be worked out here, the request can still go. */
    fun showCalculationFallback() {
        showErrorState()
    }

    /** The error screen, whose button sends the request without a calculated cost. */
    fun showErrorState() {
        // Each call pushes a new "JalviroError" entry, so Back leaves the error screen for the
        // fragment it replaced.
        supportFragmentManager.beginTransaction()
            .replace(R.id.host_fragment, JalviroErrorFragment())
            .addToBackStack("JalviroError")
            .commit()
    }

    fun requestCalculation() {
        // Sends at once, with whatever state stateSubject holds at that moment.
        sendRequest()
    }

    /** Mails the last form, with the cost when one was calculated, then shows the success screen. */
    fun sendRequest() {
        // Without a saved form nothing is sent and the screen does not change.
        val formData = lastFormData ?: return
        // The text is built here, before subscribing, from the state at call time. The mail task
        // runs on the io scheduler, and ShowLoadingConsumer runs on subscribe. Results come back
        // on the main thread, and HideLoadingRunnable runs after success, failure or disposal.
        disposables.add(
            Single.fromCallable(EmailSendTask<Any>(requestText(formData, stateSubject.value)))
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(ShowLoadingConsumer(this))
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(HideLoadingRunnable(this))
                .subscribe({
                    AnalyticsLogger.logEvent(RemoteCommandStatus.JALVIRO_SENT)
                    // The success screen replaces the current fragment without adding a back-stack
                    // entry.
                    supportFragmentManager.beginTransaction()
                        .replace(R.id.host_fragment, JalviroSuccessFragment())
                        .commit()
                }, JalviroRequestErrorConsumer<Any>(this))
        )
    }

    private fun requestText(data: JalviroFormData, state: JalviroState?): String {
        // One labelled line per field. The name is ordered surname first, and limitDrivers is
        // written as the word for yes or no.
        val lines = mutableListOf(
            "ФИО: ${data.surname} ${data.name} ${data.middleName}",
            "Дата рождения: ${data.birthday}",
            "Телефон: ${data.phone}",
            "E-mail: ${data.email}",
            "Водительское удостоверение: ${data.driverLicense}",
            "Автомобиль: ${data.carName}",
            "VIN: ${data.carVin}",
            "Ограниченный список водителей: ${if (data.limitDrivers) "да" else "нет"}"
        )
        // StateIdle, any other state or null leaves out cost and prepayment. A calculated state
        // adds two lines formatted by string resources.
        if (state is JalviroState.StateCalculated) {
            lines += "Стоимость: ${getString(R.string.jalviro_cost_value, state.cost)}"
            lines += getString(R.string.jalviro_prepayment, state.prepayment)
        }
        // Joined with single newlines, with no trailing newline.
        return lines.joinToString("\n")
    }

    override fun onDestroy() {
        super.onDestroy()
        calculationDisposable.dispose()
        disposables.dispose()
    }

    /**
     * associateWith over values() gives one entry per constant, all 100000.0, and no null key, so
     * a lookup with a null type returns null.
     */
    companion object {
        /**
         * The cost for a KBM of 1, by car type: the base of CalculationResultConsumer's worked
         * example (100000), the only one the code names. A null type (a car the form cannot type)
         * has no online calculation.
         */
        val basePrices: Map<JalviroCarType?, Double> = JalviroCarType.values().associateWith { 100000.0 }
    }
}
