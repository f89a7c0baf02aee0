/*
 * Runs one step of the login flow, hosted by an AuthScreen or a ScreenNewPIN, with layout and
 * behaviour picked from the integer Type argument. onCreateView reads Type to choose the phone and
 * e-mail layout or the PIN layout. onViewCreated finds the views, wires text watchers, keypad
 * buttons and the masked phone formatter, and finishes by calling updateLayout, which shows and
 * hides widgets for the current type. The watchers keep phoneValid and emailValid and enable
 * continue only when both hold, while a full six-digit entry either posts the code on the event
 * bus or saves the PIN on the host screen. showError and updateResendTimer change the same widgets
 * after a failed request or a timer tick.
 */
package app.squadron.handlers

import android.app.AlertDialog
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import app.database.AssetReader
import app.squadron.App
import app.squadron.api.BusEvent
import app.crypto.FocusAwareMaskWatcher
import app.squadron.isuzu.R
import app.squadron.ui.AuthScreen
import app.squadron.ui.ScreenNewPIN
import app.squadron.util.AppUtils
import app.squadron.util.DebugLog
import app.squadron.util.EmailChecker
import com.chaos.view.PinView
import com.redmadrobot.inputmask.MaskedTextChangedListener
import com.redmadrobot.inputmask.helper.AffinityCalculationStrategy
import org.greenrobot.eventbus.EventBus
import java.util.Objects

/**
 * Login screen step, chosen by the "Type" argument:
 * 1 phone and e-mail, 2 e-mail code, 3 and 6 PIN entry, 4 PIN creation,
 * 42 new PIN, 5 and 52 PIN repeat.
 */
class AuthFragment : Fragment {

    /**
     * Enabled only when the current step's input is complete; several methods reset its label to
     * the continue text.
     */
    @JvmField var continueButton: Button? = null
    /**
     * Fetched again in updateLayout for types 2, 3 and 6; handleContinue dereferences it with !!,
     * so it must already be set.
     */
    @JvmField var resendButton: Button? = null
    @JvmField var fingerprintButton: View? = null
    /**
     * Last unmasked phone value reported by the mask's value listener.
     */
    @JvmField var extractedValue: String? = null
    @JvmField var pinView: PinView? = null
    @JvmField var phoneEdit: EditText? = null
    @JvmField var emailEdit: EditText? = null
    @JvmField var authScreen: AuthScreen? = null
    @JvmField var newPinScreen: ScreenNewPIN? = null
    /**
     * phoneValid and emailValid must both be true before type 1 enables continue.
     */
    @JvmField var phoneValid: Boolean = false
    @JvmField var emailValid: Boolean = false
    /**
     * Defaults to 1 and is overwritten from the "Type" argument in both onCreateView and
     * onViewCreated.
     */
    @JvmField var type: Int = 1
    @JvmField var pendingValue: String? = null
    /**
     * Kept so the phone watcher can swap its primaryFormat while the country code is typed.
     */
    @JvmField var phoneFormatter: MaskedTextChangedListener? = null


    /**
     * With neither screen set, fingerprint clicks are not wired, a type 2 code makes
     * requireNonNull throw, which the watcher then logs, and types 3 and 6 fall back to the host
     * activity.
     */
    constructor() : super()


    /**
     * Sets the host used for countdowns, credential posting, PIN saving and biometrics.
     */
    constructor(screen: AuthScreen) : super() {
        this.authScreen = screen
    }

    /**
     * Host used only for resending the code in type 2.
     */
    constructor(screen: ScreenNewPIN) : super() {
        this.newPinScreen = screen
    }

    companion object {

        /**
         * True for any value starting with "+3" or "3", so "+375291234567" and "375291234567"
         * match, while "+79123456789" does not.
         */
        @JvmStatic
        fun isBelarusNumber(fragment: AuthFragment, str: String): Boolean {
            return str.startsWith("+3") || str.startsWith("3")
        }
    }


    /**
     * Disables the resend button first. In type 2 it stays disabled until updateResendTimer gets a
     * negative value. Type 3 enables it again right after the dialog opens. Any other type leaves
     * it disabled.
     */
    fun handleContinue() {
        resendButton!!.isEnabled = false
        when (type) {
            2 -> {
                DebugLog.logDebug("RESEND CODE", this.javaClass)
                resendButton!!.text = resources.getString(R.string.login_screen_sent)
                val screen = authScreen
                if (screen == null) {
                    newPinScreen!!.sendPinRequest()
                } else {
                    // The countdown restarts only while the host screen is in state 2.
                    if (screen.screenState == 2) screen.startCountdown(true)
                    screen.postCredentials(null, null)
                }
            }
            3 -> {
                val builder = AlertDialog.Builder(ContextThemeWrapper(context, R.style.AlertDialogCustom))
                builder.setTitle(getString(R.string.login_reset_pin_dialog_title))
                builder.setMessage(getString(R.string.login_reset_pin_dialog_text))
                // Confirming the dialog hands control to ResetDialogClickListener; cancelling does
                // nothing.
                builder.setPositiveButton(getString(R.string.login_reset_pin_dialog_button), ResetDialogClickListener(this))
                builder.setNegativeButton(getString(R.string.button_cancel), NoOpDialogClickListener.INSTANCE)
                builder.setCancelable(true)
                builder.show()
                resendButton!!.isEnabled = true

            }
        }
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        DebugLog.logDebug("onViewCreated", this::class.java)
        super.onViewCreated(view, bundle)
        // Without arguments no views are wired and updateLayout is never called.
        val arguments = arguments ?: return
        val fingerprint = view.findViewById<View>(R.id.fingerprintButton)
        fingerprintButton = fingerprint
        // Fingerprint clicks are forwarded only when an AuthScreen hosts the fragment.
        if (fingerprint != null && authScreen != null) {
            fingerprint.setOnClickListener(ForwardClickListener(this))
        }
        type = arguments.getInt("Type")
        val button = view.findViewById<Button>(R.id.continueButton)
        continueButton = button
        button?.setOnClickListener(AuthButtonClickListener(this))

        val pin = view.findViewById<PinView>(R.id.pinView)
        pinView = pin
        if (pin != null) {
            // The system keyboard is suppressed because digits come from the on-screen keypad
            // wired below.
            pin.showSoftInputOnFocus = false
            pinView!!.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(editable: Editable) {
                    DebugLog.logDebug("Editable  " + editable.toString(), javaClass)
                    // Six characters count as a complete entry; any other length disables
                    // continue.
                    if (editable.length == 6) {
                        continueButton?.isEnabled = true
                        val currentType = type
                        // Type 2 posts BusEvent(2) with the code under "CODE" on the default
                        // EventBus for either host. Without an AuthScreen, newPinScreen must be
                        // non-null first.
                        if (currentType == 2) {
                            DebugLog.logDebug("CODE DONE $editable $authScreen", javaClass)
                            try {
                                val screen = authScreen
                                if (screen == null) {
                                    val code = editable.toString()
                                    // fails like a call on the missing screen would
                                    Objects.requireNonNull(newPinScreen)
                                    val event = BusEvent(2)
                                    event.data.put("CODE", code)
                                    EventBus.getDefault().post(event)
                                    return
                                }
                                val code = editable.toString()
                                val event = BusEvent(2)
                                event.data.put("CODE", code)
                                EventBus.getDefault().post(event)
                                return
                            } catch (e: NullPointerException) {
                                DebugLog.logError(e.message)
                            }
                        } else {
                            try {
                                // Types 4, 42, 5 and 52 only enable continue here, while 3 and 6
                                // save the PIN as soon as it reaches six digits.
                                if (currentType != 3 && currentType != 6) {
                                    return
                                }
                                if (authScreen == null) {
                                    // The cast expects the hosting activity to be an AuthScreen.
                                    authScreen = activity as AuthScreen?
                                }
                                authScreen!!.savePin(editable.toString(), false)
                                return
                            } catch (e: NullPointerException) {
                                DebugLog.logError(e.message)
                            }
                        }
                    } else {
                        continueButton?.isEnabled = false
                    }
                }

                override fun beforeTextChanged(sequence: CharSequence, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(sequence: CharSequence, start: Int, before: Int, count: Int) {}
            })

            // Inside onViewCreated, this.view already returns the view built by onCreateView, so
            // the keypad buttons are found in that view.
            val root = this.view
            if (root != null) {
                // Each digit key has its own listener class, and eraseButton gets a separate
                // backspace listener.
                root.findViewById<TextView>(R.id.number0).setOnClickListener(KeypadZeroClickListener(this))
                root.findViewById<TextView>(R.id.number1).setOnClickListener(AppendOneClickListener(this))
                root.findViewById<TextView>(R.id.number2).setOnClickListener(DigitButtonClickListener(this))
                root.findViewById<TextView>(R.id.number3).setOnClickListener(CodeDigit3Listener(this))
                root.findViewById<TextView>(R.id.number4).setOnClickListener(KeypadFourClickListener(this))
                root.findViewById<TextView>(R.id.number5).setOnClickListener(Key5ClickListener(this))
                root.findViewById<TextView>(R.id.number6).setOnClickListener(SixDigitListener(this))
                root.findViewById<TextView>(R.id.number7).setOnClickListener(Digit7ClickListener(this))
                root.findViewById<TextView>(R.id.number8).setOnClickListener(CodeDigit8Listener(this))
                root.findViewById<TextView>(R.id.number9).setOnClickListener(DigitKeyListener(this))
                root.findViewById<ImageView>(R.id.eraseButton).setOnClickListener(BackspaceClickListener(this))
            }
        }
        val emailEditText = view.findViewById<EditText>(R.id.numberEdtEMAIL)
        emailEdit = emailEditText

        if (emailEditText != null) {
            emailEditText.setOnFocusChangeListener(ClearIconFocusListener(this))
            emailEdit!!.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(editable: Editable) {
                    // Input made only of whitespace is cleared, so it never counts as an address.
                    if (editable.toString().trim { it <= ' ' }.isEmpty()) {
                        editable.clear()
                    }
                    DebugLog.logDebug("Editable  " + editable.toString(), javaClass)
                    val s = editable.toString()
                    if (EmailChecker.DEFAULT.isValid(s)) {
                        // A check icon on the right marks a valid address, and continue is enabled
                        // only if the phone is valid too.
                        emailEdit!!.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check, 0)
                        emailValid = true
                        val button = continueButton
                        if (button != null && phoneValid) {
                            button.isEnabled = true
                        }
                    } else {
                        // The icon is removed only when leaving the valid state, so invalid
                        // keystrokes do not reset the drawable each time.
                        if (emailValid) {
                            emailEdit!!.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                        }
                        emailValid = false
                        continueButton?.isEnabled = false
                    }
                }

                override fun beforeTextChanged(sequence: CharSequence, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(sequence: CharSequence, start: Int, before: Int, count: Int) {}
            })
        }
        val phoneEditText = view.findViewById<EditText>(R.id.numberEdt)
        phoneEdit = phoneEditText
        // The phone watchers are wired only for type 1. The field starts INVISIBLE (4) and becomes
        // VISIBLE (0) on the first value callback, which does no validation.
        if (phoneEditText != null && type == 1) {
            phoneEditText.visibility = 4
            phoneEdit!!.addTextChangedListener(object : TextWatcher {
                // The mask follows the raw text, so "+375…" gets the "+[000] [00] …" form and
                // "+7…" gets "+[0] ([000]) …".
                override fun onTextChanged(sequence: CharSequence, start: Int, before: Int, count: Int) {
                    val s = sequence.toString()
                    val formatter = phoneFormatter
                    if (formatter != null) {
                        // the mask follows the country code being typed
                        val format = if (isBelarusNumber(this@AuthFragment, s)) {
                            "+[000] [00] [000]-[00]-[00]"
                        } else {
                            "+[0] ([000]) [000]-[00]-[00]"
                        }
                        formatter.primaryFormat = format
                    }
                }

                override fun afterTextChanged(editable: Editable) {}

                override fun beforeTextChanged(sequence: CharSequence, start: Int, count: Int, after: Int) {}
            })
            val phoneEditText1 = phoneEdit!!
            // The initial mask comes from App.isBelarus(), matching the prefix that updateLayout
            // puts in the field.
            val primaryFormat = if (App.isBelarus()) {
                "+[000] [00] [000]-[00]-[00]"
            } else {
                "+[0] ([000]) [000]-[00]-[00]"
            }
            val valueListener = object : MaskedTextChangedListener.ValueListener {
                override fun onTextChanged(maskFilled: Boolean, extractedValue: String, formattedValue: String) {
                    this@AuthFragment.extractedValue = extractedValue
                    DebugLog.logDebug("extractedValue $extractedValue", javaClass)
                    if (type == 1) {
                        if (phoneEdit!!.visibility == 0) {
                            // The unmasked digits must exceed 11 for a number starting with 3 and
                            // 10 otherwise. For example, "79123456789" has 11 digits > 10 and is
                            // valid, and "375291234567" has 12 > 11 and is valid.
                            if (extractedValue.length > (if (isBelarusNumber(this@AuthFragment, extractedValue)) 11 else 10)) {
                                phoneEdit!!.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check, 0)
                                phoneValid = true
                                val button = continueButton
                                if (button != null && emailValid) {
                                    button.isEnabled = true
                                }
                                return
                            }
                            // The icon is cleared only if the number was valid before.
                            if (phoneValid) phoneEdit!!.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                            phoneValid = false
                            continueButton?.isEnabled = false
                            return
                        }
                    }
                    phoneEdit!!.visibility = 0
                }
            }
            val focusListener = PhoneClearIconFocusListener(this)
            // The phone-icon focus listener goes inside the watcher, because the watcher itself
            // becomes the field's focus listener below.
            val phoneFormatter = FocusAwareMaskWatcher(
                primaryFormat, emptyList(), emptyList(), AffinityCalculationStrategy.WHOLE_STRING, true, false,
                phoneEditText1, null, valueListener, focusListener = focusListener
            )

            phoneEditText1.addTextChangedListener(phoneFormatter)
            // This replaces any focus listener the field had, so focus handling must go through
            // the watcher.
            phoneEditText1.onFocusChangeListener = phoneFormatter
            this.phoneFormatter = phoneFormatter
        }
        // updateLayout runs last because it dereferences the fields assigned above with !!.
        updateLayout()
    }

    /**
     * z picks the wrong-input message over the generic network error for types 1 and 2. Types 3
     * and 6 always show the wrong-PIN message, and any other type does nothing. No message is
     * shown once the fragment is detached from a context.
     */
    fun showError(z: Boolean) {
        val it = context ?: return

        when (type) {
            1 -> {
                AppUtils.showToast(it, getString(if (z) R.string.login_screen_wrong_phone_email else R.string.network_request_error))
                // Restores the continue button, whose label may have been changed while the
                // request ran.
                continueButton!!.text = resources.getString(R.string.button_continue)
                continueButton!!.isEnabled = true
            }
            2 -> {
                AppUtils.showToast(it, getString(if (z) R.string.login_screen_wrong_code else R.string.network_request_error))
                updateLayout()
            }
            3, 6 -> {
                AppUtils.showToast(it, getString(R.string.login_screen_wrong_pin))
                // updateLayout below hides the fingerprint button first and shows it again if
                // biometrics are available.
                if (authScreen != null) fingerprintButton!!.visibility = 4
                updateLayout()
            }
        }
    }

    /**
     * Returns when there is no view, and hides the fingerprint button before the branch for the
     * type. Types 4 and 42 fall through to the shared tail after the when. Types 1, 2, 3, 5, 6 and
     * 52 return early, and unknown types return having changed only the fingerprint button.
     */
    fun updateLayout() {
        val view = view ?: return
        val headerTextView = view.findViewById<TextView>(R.id.headerText)
        val descriptionTextView = view.findViewById<TextView>(R.id.descriptionText)
        val headerIconImageView = view.findViewById<ImageView>(R.id.headerIcon)
        fingerprintButton?.visibility = 4
        when (type) {
            1 -> {
                // Prefills the country prefix, which runs the mask and phone watchers.
                phoneEdit!!.setText(if (App.isBelarus()) "+375" else "+7")

                val confirmText = view.findViewById<TextView>(R.id.confirmText)
                val userTermsText = view.findViewById<TextView>(R.id.userTermsText)
                // When AssetReader reports documents hidden, both consent texts are GONE.
                // Otherwise the link phrase is highlighted and a tap opens its document.
                if (AssetReader.isDocumentsHidden(view.context)) {
                    confirmText.visibility = 8
                    userTermsText.visibility = 8
                } else {
                    // lang_checker 2 selects the Russian phrase, and any other value selects the
                    // English one.
                    if (resources.getInteger(R.integer.lang_checker) == 2) AppUtils.highlightText(confirmText, confirmText.text.toString(), "Политикой конфиденциальности", view.context.getColor(R.color.SOLLERS_blue)) else AppUtils.highlightText(confirmText, confirmText.text.toString(), "Privacy policy", view.context.getColor(R.color.SOLLERS_blue))
                    confirmText.setOnClickListener(OpenPdfClickListener(this, view))
                    if (resources.getInteger(R.integer.lang_checker) == 2) AppUtils.highlightText(userTermsText, userTermsText.text.toString(), "Пользовательским соглашением", view.context.getColor(R.color.SOLLERS_blue)) else AppUtils.highlightText(userTermsText, userTermsText.text.toString(), "User agreement", view.context.getColor(R.color.SOLLERS_blue))
                    userTermsText.setOnClickListener(TermsClickListener(this, view))
                }

                headerTextView.text = resources.getString(R.string.login_screen_main)
                continueButton!!.text = resources.getString(R.string.button_continue)
                // Stays disabled until both the phone and e-mail watchers report valid.
                continueButton!!.isEnabled = false
                return
            }

            2 -> {
                AppUtils.hideKeyboard(context, this.view)

                val drawable = ContextCompat.getDrawable(context!!, R.drawable.ic_mail_auth) as Drawable
                // Tinted with the theme's colorPrimary, as are the PIN icons below.
                drawable.setTint(AppUtils.getThemeValue(App.getAppContext(), androidx.biometric.R.attr.colorPrimary))
                headerIconImageView.setImageDrawable(drawable)
                pinView!!.setText("")


                headerTextView.text = resources.getString(R.string.login_screen_code)
                descriptionTextView.text = resources.getString(R.string.login_screen_email)
                descriptionTextView.visibility = 0


                pinView!!.visibility = 0
                emailEdit!!.visibility = 8

                // Stored in the field because handleContinue and updateResendTimer work on it.
                resendButton = view.findViewById<Button>(R.id.resendButton)
                resendButton!!.setOnClickListener(ProfileOwnerClickListener(this))
                continueButton!!.visibility = 8
                resendButton!!.visibility = 0
                view.findViewById<View>(R.id.TextInputLayout).visibility = View.GONE
                view.findViewById<View>(R.id.TextInputLayoutEMAIL).visibility = View.GONE
                pinView!!.requestFocus()
                return
            }

            3, 6 -> {
                // 18 is the number input class with the password variation, so the digits are
                // masked.
                pinView!!.inputType = 18
                val authScreen = authScreen
                // Shown only for an AuthScreen host whose biometric helper reports it available.
                if (authScreen != null && fingerprintButton != null && authScreen.biometricHelper.available) fingerprintButton!!.visibility = 0
                val drawable = ContextCompat.getDrawable(context!!, R.drawable.ic_pin_lock) as Drawable
                drawable.setTint(AppUtils.getThemeValue(App.getAppContext(), androidx.biometric.R.attr.colorPrimary))
                headerIconImageView.setImageDrawable(drawable)

                headerTextView.text = resources.getString(R.string.login_screen_pin)
                descriptionTextView.visibility = 8
                pinView!!.visibility = 0
                emailEdit!!.visibility = 8
                pinView!!.setText("")

                resendButton = view.findViewById<Button>(R.id.resendButton)
                resendButton!!.text = resources.getString(R.string.button_forget)
                resendButton!!.isEnabled = true
                resendButton!!.setOnClickListener(FragmentClickListener(this))
                view.findViewById<View>(R.id.continueButton).visibility = View.GONE
                // The forgot-PIN button appears only for type 3; type 6 hides it.
                view.findViewById<View>(R.id.resendButton).visibility = if (type != 3) View.GONE else View.VISIBLE
                view.findViewById<View>(R.id.TextInputLayout).visibility = View.GONE
                view.findViewById<View>(R.id.TextInputLayoutEMAIL).visibility = View.GONE
                pinView!!.requestFocus()
                return
            }

            4 -> {
                pinView!!.inputType = 18
                pinView!!.setText("")

                val drawable = ContextCompat.getDrawable(context!!, R.drawable.ic_pin_lock) as Drawable
                drawable.setTint(AppUtils.getThemeValue(App.getAppContext(), androidx.biometric.R.attr.colorPrimary))
                headerIconImageView.setImageDrawable(drawable)

                headerTextView.text = resources.getString(R.string.login_screen_pin_create)
                descriptionTextView.text = resources.getString(R.string.login_screen_quick)
                descriptionTextView.visibility = 0
            }

            42 -> {
                pinView!!.inputType = 18
                pinView!!.setText("")

                val drawable = ContextCompat.getDrawable(context!!, R.drawable.ic_pin_lock) as Drawable
                drawable.setTint(AppUtils.getThemeValue(App.getAppContext(), androidx.biometric.R.attr.colorPrimary))
                headerIconImageView.setImageDrawable(drawable)

                headerTextView.text = resources.getString(R.string.login_screen_pin_new)
                descriptionTextView.visibility = 8
            }

            // Only the text and enabled state of the continue button are reset here; its
            // visibility stays as before.
            5, 52 -> {
                pinView!!.setText("")

                val drawable = ContextCompat.getDrawable(context!!, R.drawable.ic_pin_lock) as Drawable
                drawable.setTint(AppUtils.getThemeValue(App.getAppContext(), androidx.biometric.R.attr.colorPrimary))
                headerIconImageView.setImageDrawable(drawable)

                headerTextView.text = resources.getString(R.string.login_screen_pin_repeat)
                descriptionTextView.visibility = 8
                continueButton!!.isEnabled = false
                continueButton!!.text = resources.getString(R.string.button_continue)
                pinView!!.requestFocus()

                return
            }

            else -> return
        }

        // Shared tail for types 4 and 42: the PIN field is shown, and continue stays disabled
        // until six digits are entered.
        pinView!!.visibility = View.VISIBLE
        emailEdit!!.visibility = View.GONE
        continueButton!!.text = resources.getString(R.string.button_continue)
        continueButton!!.isEnabled = false
        continueButton!!.visibility = View.VISIBLE
        view.findViewById<View>(R.id.resendButton).visibility = View.GONE
        view.findViewById<View>(R.id.TextInputLayout).visibility = View.GONE
        view.findViewById<View>(R.id.TextInputLayoutEMAIL).visibility = View.GONE
        pinView!!.requestFocus()


    }

    override fun onCreateView(layoutInflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // type is stored as a side effect of the test and only when arguments exist. Type 1 gets
        // the number layout; every other type, and missing arguments, get the dealer layout.
        val layoutId = if (arguments != null && arguments!!.getInt("Type").also { this.type = it } == 1) R.layout.fragment_auth_number else R.layout.fragment_auth_dealer
        val view = layoutInflater.inflate(layoutId, container, false) as View
        return view

    }

    override fun onResume() {
        super.onResume()
        if (type == 1) {
            // On resume, type 1 restores the continue label and enables the button if both fields
            // are still valid. It never disables it.
            continueButton!!.text = resources.getString(R.string.button_continue)
            if (phoneValid && emailValid) {
                continueButton!!.isEnabled = true
            }
        }
    }

    /**
     * For l >= 0 it shows the remaining seconds and disables the button, so 30 formats
     * login_resend_seconds with 30. A negative value such as -1 restores the resend label and
     * enables it. It does nothing before the button is found or while the fragment is not added.
     */
    fun updateResendTimer(l: Long) {
        if (resendButton != null && isAdded) {
            if (l >= 0) {
                resendButton?.text = getString(R.string.login_resend_seconds, l)
                resendButton?.isEnabled = false
            } else {
                resendButton?.text = resources.getString(R.string.login_screen_resend)
                resendButton?.isEnabled = true
            }
        }
    }
}
