/*
 * Shows a six-digit PIN keypad and passes a complete PIN to BiometricHelper, closing itself when
 * the helper reports success, failure or cancellation. Digits reach the disabled PinView only
 * through on-screen keys wired to PinKeyListener, and a TextWatcher inspects the whole field after
 * every change. The stored PIN is read from the "PIN" key of the SettingsManager storage. When
 * none is stored, any six digits are forwarded; otherwise only a matching entry is. onDestroy
 * nulls the helper's references so it keeps nothing of this activity.
 */
package app.squadron.ui

import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView

import app.squadron.util.AppUtils
import app.squadron.dialogs.BiometricHelper
import app.database.SettingsManager
import app.database.SharedPrefsStorage
import app.squadron.App
import app.squadron.isuzu.R

import com.chaos.view.PinView

import unnamed.PinKeyListener

class BiometricInitScreen : AppCompatActivity() {

    /**
     * Built when the activity object is constructed, from the application context rather than this
     * activity, so it is ready before onCreate's watcher reads it.
     */
    private val settings: SettingsManager = SettingsManager(SharedPrefsStorage(App.getAppContext()))
    /**
     * Nullable because it is only assigned in onCreate; every use goes through ?. so calls before
     * that, or after it is unset, do nothing.
     */
    private var pinController: BiometricHelper? = null

    companion object {
        const val DEFAULT_VALUE = 0

        /**
         * JvmStatic exposes this as a static method to Java callers; appending to the PinView of
         * the given screen fires the TextWatcher set up in onCreate.
         */
        @JvmStatic
        fun append(screen: BiometricInitScreen, digit: String) {
            screen.findViewById<PinView>(R.id.pinView).append(digit)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_pin)
        findViewById<TextView>(R.id.headerPIN).text = getString(R.string.login_screen_pin)
        // The shared fragment_pin layout has extra parts that this screen does not use, so the
        // second header is emptied and the save button hidden.
        findViewById<TextView>(R.id.headerPIN3).text = ""
        findViewById<CardView>(R.id.saveScheduleButton).visibility = View.GONE

        pinController = BiometricHelper(
            this.application,
            this,
            object : BiometricHelper.BiometricCallback {
                // Success, failure and cancel all just close this screen; input and reset events
                // are ignored.
                override fun onSuccess(newPin: String) {
                    finish()
                }
                override fun onFailure() {
                    finish()
                }
                override fun onCancel() {
                    finish()
                }
                override fun onInput(inputPin: String) {}
                override fun onReset() {}
            })
        // Disabled so the field takes no direct typing; digits come only from the keypad keys
        // below.
        findViewById<PinView>(R.id.pinView).isEnabled = false
        findViewById<PinView>(R.id.pinView).inputType =
            InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
        findViewById<PinView>(R.id.pinView).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {}
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int,
                    after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Reads the full field text rather than relying on s, and acts only at exactly six
                // characters, so one to five digits simply wait for more input.
                val inputPinValue = findViewById<PinView>(R.id.pinView).text.toString()
                if (inputPinValue.length == 6) {
                    val pinValue = settings.storage.getString("PIN")
                    if (pinValue.isNullOrBlank() || pinValue == inputPinValue) {
                        // Passes the typed value, so a first entry sets the new PIN.
                        pinController?.authenticate(inputPinValue)
                    } else {
                        AppUtils.showToast(this@BiometricInitScreen,
                            getString(R.string.login_screen_wrong_pin))
                        // Clearing re-runs onTextChanged with length 0, which the six-character
                        // check ignores, so the reset does not loop.
                        findViewById<PinView>(R.id.pinView).setText("")
                    }
                }
            }
        })

        // Key indices as dispatched by PinKeyListener
        findViewById<TextView>(R.id.number0).setOnClickListener(
            PinKeyListener(
                2,
                this
            )
        )
        findViewById<TextView>(R.id.number1).setOnClickListener(
            PinKeyListener(
                3,
                this
            )
        )
        findViewById<TextView>(R.id.number2).setOnClickListener(
            PinKeyListener(
                4,
                this
            )
        )
        findViewById<TextView>(R.id.number3).setOnClickListener(
            PinKeyListener(
                5,
                this
            )
        )
        findViewById<TextView>(R.id.number4).setOnClickListener(
            PinKeyListener(
                6,
                this
            )
        )
        findViewById<TextView>(R.id.number5).setOnClickListener(
            PinKeyListener(
                7,
                this
            )
        )
        findViewById<TextView>(R.id.number6).setOnClickListener(
            PinKeyListener(
                8,
                this
            )
        )
        findViewById<TextView>(R.id.number7).setOnClickListener(
            PinKeyListener(
                9,
                this
            )
        )
        findViewById<TextView>(R.id.number8).setOnClickListener(
            PinKeyListener(
                10,
                this
            )
        )
        // The index passed is not the key's digit: number0 through number8 get 2 through 10,
        // number9 gets 0 and the erase button gets 1.
        findViewById<TextView>(R.id.number9).setOnClickListener(
            PinKeyListener(
                0,
                this
            )
        )

        findViewById<ImageView>(R.id.eraseButton).setOnClickListener(
            PinKeyListener(
                1,
                this
            )
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clear the references held by the helper
        pinController?.apply {
            // Nulling each field, the activity included, leaves the helper with no reference to
            // this destroyed screen; if onCreate never set pinController, the block is skipped.
            callback = null
            biometricManager = null
            prompt = null
            promptInfo = null
            app = null
            activity = null
        }
    }

}
