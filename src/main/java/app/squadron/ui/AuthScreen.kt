/*
 * Drives sign-in through screen states that are switched by event-bus codes, each shown in a fresh
 * AuthFragment. The last step runs an OAuth authorization-code flow with PKCE in a hidden WebView.
 * startLogin requests the authorization page and onResponse loads the resulting URL into the
 * WebView. The page client then fills in the stored number and PIN by script, and the
 * custom-scheme redirect gives a code that is exchanged for tokens, again answered in onResponse.
 * Tokens, user id and role are stored before a Firebase instance id is requested, and startLogin
 * must run first because it sets webView and the PKCE pair.
 */
package app.squadron.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentTransaction

import app.squadron.App
import app.squadron.util.AppUtils
import app.squadron.util.DebugLog
import app.squadron.analytics.AnalyticsLogger
import app.squadron.analytics.RemoteCommandStatus
import app.squadron.api.ApiClient
import app.squadron.api.ApiService
import app.squadron.api.BusEvent
import app.database.DatabaseSaveHelper
import app.database.SettingsManager
import app.database.SharedPrefsStorage
import app.squadron.dialogs.BiometricHelper
import app.squadron.dialogs.ImageStorage
import app.squadron.handlers.AuthFragment
import app.squadron.handlers.FirebaseTokenListener
import app.squadron.handlers.Refreshable
import app.squadron.isuzu.R

import com.google.firebase.iid.FirebaseInstanceId

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import security.pkce.codes.PkceGenerator

import com.auth0.android.jwt.JWT

/**
 * Serves as the Retrofit callback for both the authorization request and the token exchange, so
 * onResponse tells replies apart by request URL and body.
 */
class AuthScreen : AppCompatActivity(), Callback<String>, Refreshable {

    companion object {
        /**
         * Held in the companion object so the verifier set by startLogin is still there when the
         * redirect is intercepted; the challenge is sent first and the verifier only in the token
         * exchange, as PKCE requires.
         */
        lateinit var codeVerifier: String
        lateinit var codeChallenge: String
    }

    /**
     * Created by startLogin and destroyed once the callback redirect arrives or too many pages
     * load; onResponse and the page client use it, so it must exist before an authorization
     * response is handled.
     */
    lateinit var webView: WebView
    lateinit var loginFragment: AuthFragment
    /**
     * Current screen state, with values 1, 2, 3, 4 and 6 used here; entering 1 wipes stored data,
     * and 2 is the only state in which the countdown updates the fragment.
     */
    var screenState: Int = 1
    var countDownTimer: CountDownTimer? = null
    /**
     * Wall-clock time at which the countdown ends, refreshed on each tick and reset to 0 on
     * finish, so a paused countdown can resume with the right remaining time.
     */
    var expiryMillis: Long = 0
    lateinit var biometricHelper: BiometricHelper
    /**
     * Set when event 44 arrives in state 2; proceedAfterAuth then opens RegistrationFinalScreen
     * instead of CarListScreen.
     */
    var registrationRequired = false
    /**
     * Pages the login WebView has finished loading since the last startLogin.
     */
    var refreshCount = 0
    lateinit var blockHeader: BlockHeader

    private val biometricCallback: BiometricHelper.BiometricCallback =
        object : BiometricHelper.BiometricCallback {
            // A PIN from biometric unlock is stored and used to log in, just as a typed PIN would
            // be.
            override fun onPinReceived(pin: String) = savePin(pin, false)

            override fun onDigit(digit: String) = loginFragment.pinView!!.append(digit)

            override fun onSuccess() = proceedAfterAuth()

            override fun onCancel() {
            }

            // After the alert the fingerprint button is hidden, but it keeps its space because
            // INVISIBLE rather than GONE is used.
            override fun onError() {
                AppUtils.showAlert(
                    this@AuthScreen,
                    getString(R.string.error),
                    getString(R.string.biometric_auth_fail)
                )
                loginFragment.fingerprintButton?.visibility = View.INVISIBLE
            }
        }

    /**
     * Drives the fragment's resend timer only while screenState is 2; in any other state it
     * cancels countDownTimer on its next tick or finish.
     */
    inner class RefreshTimer(millisUntilFinished: Long, countDownInterval: Long) :
        CountDownTimer(millisUntilFinished, countDownInterval) {

        override fun onTick(millisUntilFinished: Long) {
            // Stores the absolute end time so startCountdown(false) can rebuild the timer after a
            // pause.
            expiryMillis = System.currentTimeMillis() + millisUntilFinished

            DebugLog.logDebug("onTick millisUntilFinished  $millisUntilFinished", javaClass)

            // Whole seconds by integer division, so 59999 ms shows as 59.
            val secondsLeft = millisUntilFinished / 1000

            if (screenState == 2) {
                loginFragment.updateResendTimer(secondsLeft)
            } else {
                countDownTimer?.cancel()
            }

        }

        override fun onFinish() {
            // Resets expiryMillis and then sends -1 to the fragment as its end signal.
            expiryMillis = 0

            if (screenState == 2) {
                loginFragment.updateResendTimer(-1)
            } else {
                countDownTimer?.cancel()
            }
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        DebugLog.logDebug("onCreate", javaClass)

        // Built before super.onCreate, so the helper already exists when the needPin path below
        // uses it.
        biometricHelper = BiometricHelper(application, this, biometricCallback)

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_auth_screen)

        blockHeader = BlockHeader(this)
        findViewById<LinearLayout>(R.id.parentLayout).addView(blockHeader, 0)

        val intent = intent

        // With a true needPin extra the screen opens in state 6 and starts biometric unlock with
        // the saved key; otherwise it enters state 1, which clears stored data.
        if (intent.hasExtra("needPin") && intent.getBooleanExtra("needPin", false)) {
            setScreen(6)
            biometricHelper.authenticateWithSavedKey()
        } else {
            setScreen(1)
        }

        ImageStorage.deleteImage(this, "demo")
        // An empty SETTINGS preference file launches BoardingScreen on top of this screen, which
        // stays in the back stack.
        if (App.getAppContext().getSharedPreferences(
                "SETTINGS",
                Context.MODE_PRIVATE
            ).all.isEmpty()
        ) {
            startActivity(Intent(this, BoardingScreen::class.java))
        }
    }

    /**
     * If biometrics are available, have not been asked about and a PIN is stored, the biometric
     * prompt starts with that PIN and its callbacks continue later. Otherwise the next screen
     * opens and this one finishes.
     */
    fun proceedAfterAuth() {

        val settings = SettingsManager(SharedPrefsStorage(App.getAppContext()))

        if (biometricHelper.available && !settings.getFlag("FINGERPRINT_AUTH_ASKED", false) && settings.hasKey("PIN")) {

            val pin = settings.storage.getString("PIN")
            biometricHelper.authenticate(pin)

        } else {

            // CLOSE INTENT
            val intent = Intent(
                this,
                if (registrationRequired) RegistrationFinalScreen::class.java else CarListScreen::class.java
            )
            startActivity(intent)
            finish()

        }
    }

    public override fun onDestroy() {
        DebugLog.logDebug("ONDESTROY", javaClass)

        // The timer below is cancelled and dropped so its ticks no longer reach the fragment after
        // teardown.
        EventBus.getDefault().unregister(this)

        biometricHelper.destroy()

        super.onDestroy()

        if (countDownTimer != null) {
            countDownTimer?.cancel()
            countDownTimer = null
        }
    }

    public override fun onPause() {
        DebugLog.logDebug("onPause", javaClass)

        EventBus.getDefault().unregister(this)
        super.onPause()

        // Only cancels the timer; the reference and expiryMillis stay so onResume can continue
        // from the remaining time.
        if (countDownTimer != null) {
            countDownTimer?.cancel()
        }
    }

    public override fun onResume() {
        DebugLog.logDebug("onResume", javaClass)
        // Every return to this screen leaves demo mode, which only the options menu turns on.
        App.demoMode = false

        // Events are received only between onResume and onPause, so bus codes posted while the
        // screen is paused are missed.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        // Continues the existing countdown rather than restarting it at 60 seconds.
        if (screenState == 2) {
            startCountdown(false)
        }

        super.onResume()
        AnalyticsLogger.logScreen("Auth", this::class.java.simpleName)
    }

    public override fun onStop() {
        DebugLog.logDebug("onStop", javaClass)
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    /**
     * Each call builds a new AuthFragment with the state as its Type argument and fades it in. It
     * adds the fragment when the manager holds none and replaces otherwise.
     */
    fun setScreen(type: Int) {
        screenState = type
        // Rebuilds the options menu so the demo item appears only in state 1.
        invalidateOptionsMenu()

        if (type == 1) {

            DebugLog.logDebug("CLEARING ALL DATA!", javaClass)

            val storage = SharedPrefsStorage(App.getAppContext())
            val settings = SettingsManager(storage)
            // Removes every stored key except those in SettingsManager.SHOWN_KEYS, then empties
            // the three cached tables and the header data.
            for (keyToRemove in storage.allKeys) {
                if (!SettingsManager.SHOWN_KEYS.contains(keyToRemove)) {
                    settings.storage.removeKey(keyToRemove)
                }
            }

            var dbSaveHelper = DatabaseSaveHelper(App.getAppContext(), "car_list")
            dbSaveHelper.clearTable()
            dbSaveHelper.close()

            dbSaveHelper = DatabaseSaveHelper(App.getAppContext(), "profile_list")
            dbSaveHelper.clearTable()
            dbSaveHelper.close()

            dbSaveHelper = DatabaseSaveHelper(App.getAppContext(), "history_list")
            dbSaveHelper.clearTable()
            dbSaveHelper.close()

            blockHeader.clearData()

        } else {

            // Every state other than 1 shows the header's back button, which pairs with
            // onBackPressed returning to state 1.
            blockHeader.setBackButton(true)

        }

        val fragmentManager = supportFragmentManager
        loginFragment = AuthFragment(this)
        val args = Bundle()
        args.putInt("Type", type)
        loginFragment.arguments = args

        val ft = fragmentManager.beginTransaction()

        if (fragmentManager.fragments.size == 0) {

            ft.add(R.id.frameLayout, loginFragment)

        } else {

            ft.replace(R.id.frameLayout, loginFragment)

        }

        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit()

        // Entering state 2 always starts a fresh 60-second countdown.
        if (type == 2) {
            startCountdown(true)
        }

    }

    /**
     * Posts code 1 carrying only the non-null values; this activity's onEvent has no branch for
     * code 1.
     */
    fun postCredentials(number: String?, email: String?) {
        DebugLog.logDebug("sendNumber $number $email", javaClass)

        val event = BusEvent(1)

        if (number != null) {
            event.data["NUMBER"] = number
        }

        if (email != null) {
            event.data["EMAIL"] = email
        }

        EventBus.getDefault().post(event)
    }

    /**
     * Each code acts only in the states listed, so a late or repeated event in any other state is
     * ignored. 41 moves 1 to 2 or refreshes the layout in 2, 42 moves 2 to 3, and 44 moves 2 to 4
     * with registration flagged. 43 starts login from 3, 4 or 6, and 5 and 51 show errors.
     */
    @Subscribe
    fun onEvent(event: BusEvent) {
        DebugLog.logDebug("ID: " + event.code, javaClass)

        when (event.code) {
            41 -> if (screenState == 1) {
                setScreen(2)
            } else if (screenState == 2) {
                val fragmentManager = supportFragmentManager
                var fragment: AuthFragment? = null

                try {
                    // The cast throws if another fragment type fills the frame; the exception is
                    // swallowed, the fragment stays null and nothing updates.
                    fragment = fragmentManager.findFragmentById(R.id.frameLayout) as AuthFragment?
                } catch (ignore: Exception) {
                }
                fragment?.updateLayout()
            }
            42 -> if (screenState == 2) {
                setScreen(3)
            }
            44 -> if (screenState == 2) {
                registrationRequired = true
                setScreen(4)
            }
            43 -> if (screenState == 4 || screenState == 3 || screenState == 6) {
                startLogin()
            }
            // 5 passes false and 51 passes true to the fragment's showError.
            5 -> setError(false)
            51 -> setError(true)
        }
    }

    /**
     * Resets the page counter, adds a hidden JavaScript-enabled WebView to the frame, creates a
     * new PKCE pair and requests the authorization page, whose reply arrives in onResponse.
     */
    fun startLogin() {

        DebugLog.logDebug("generateWebView", javaClass)
        refreshCount = 0

        val frameLayout = findViewById<FrameLayout>(R.id.frameLayout)

        webView = WebView(this)

        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.webViewClient = AuthWebViewClient()
        // The WebView stays hidden; its pages are only filled in and submitted by script.
        webView.visibility = View.GONE

        frameLayout.addView(webView)

        // GENERATE CODE VERIFIER TO BE USED IN REQUEST
        codeVerifier = PkceGenerator.generateVerifier()

        // GENERATE CODE CHALLENGE TO BE USED IN REQUEST
        codeChallenge = PkceGenerator.createChallenge(codeVerifier)

        Log.i("TEST", "CODE VERIFIER generated")
        Log.i("TEST", "CODE CHALLENGE: $codeChallenge")

        DebugLog.logDebug("getLoginForm", javaClass)
        val apiService = ApiClient.getRetrofit(1, false)
            .create(ApiService::class.java)

        // Demo mode always uses the QA scope. Otherwise the server_type resource is compared with
        // the dev and qa values, and any other value selects prod.
        val scope: String = if (App.demoMode) {
            resources.getString(R.string.scope_qa)
        } else {
            when (resources.getInteger(R.integer.server_type)) {
                resources.getInteger(R.integer.server_type_dev) -> resources.getString(R.string.scope_dev)
                resources.getInteger(R.integer.server_type_qa) -> resources.getString(R.string.scope_qa)
                else -> resources.getString(R.string.scope_prod)
            }
        }

        // S256 tells the server the challenge is the SHA-256 form of the verifier; the redirect
        // URI must match the one sent later in exchangeToken.
        apiService.requestAuthorizationCode(
            scope,
            codeChallenge,
            "S256",
            "mobile",
            "exampleandroidapp://callback",
            "code"
        ).also {
            DebugLog.logDebug("call ${it.request()}", javaClass)
            it.enqueue(this)
        }

    }

    /**
     * Does nothing unless both login and password are present. The script sets the Username and
     * Password fields and clicks the first element with class btn btn-primary.
     */
    fun fillLoginForm(webView: WebView, login: String?, password: String?) {
        DebugLog.logDebug("inputWebViewData $login", javaClass)

        if (login != null && password != null) {
            // Values are quoted as JavaScript string literals so they cannot break out of the script
            val script =
                "javascript:document.getElementById('Username').value = " + JSONObject.quote(login) + ";" +
                        "document.getElementById('Password').value = " + JSONObject.quote(password) + ";" +
                        "document.getElementsByClassName('btn btn-primary')[0].click();"

            webView.evaluateJavascript(script, object : ValueCallback<String> {
                override fun onReceiveValue(s: String?) {
                    // Only logs the script result and the current URL; the next page load reaches
                    // the page client.
                    DebugLog.logDebug("onReceiveValue $s", javaClass)

                    val urlNew = webView.url
                    DebugLog.logDebug("onReceiveValue $urlNew", javaClass)
                }
            })
        }
    }

    /**
     * newCode true starts a 60-second timer with 1-second ticks, while false rebuilds one from
     * expiryMillis. For example, a timer paused with 42000 ms left and resumed 10000 ms later gets
     * millisLeft 32000 and runs for 32 seconds.
     */
    fun startCountdown(newCode: Boolean) {

        if (countDownTimer != null) {
            countDownTimer?.cancel()
        }

        var timer: RefreshTimer? = null

        if (!newCode) {
            val millisLeft = expiryMillis - System.currentTimeMillis()

            if (millisLeft >= 0) {
                timer = RefreshTimer(millisLeft, 1000L)
            } else {
                // Once the deadline has passed, finishing the old timer resets expiryMillis and
                // shows the fragment's end state, and no new timer starts.
                countDownTimer!!.onFinish()
                return
            }

        } else {
            // 60 SECONDS
            timer = RefreshTimer(60000L, 1000L)
        }

        countDownTimer = timer
        countDownTimer?.start()
    }

    /**
     * When register is true, the PIN is posted as code 6, which onEvent here has no branch for.
     * Otherwise it is stored under PIN, where the page client reads it, and login starts 100 ms
     * later on the calling thread's looper.
     */
    fun savePin(pin: String, register: Boolean) {

        if (register) {

            val event = BusEvent(6)
            event.data["PIN"] = pin
            EventBus.getDefault().post(event)

        } else {

            val sp = SharedPrefsStorage(App.getAppContext())
            val settings = SettingsManager(sp)
            settings.storage.saveString(pin, "PIN")

            android.os.Handler().postDelayed({ startLogin() }, 100)
        }

    }

    /**
     * Three 200 replies are told apart in order: push device registration by its request URL, a
     * token reply by access_token in the body, and otherwise the authorization page. That page's
     * URL is loaded unless it contains error, and any other reply shows an error.
     */
    override fun onResponse(call: Call<String>, response: Response<String>) {

        DebugLog.logDebug("response.code() ${response.code()}", javaClass)
        DebugLog.logDebug("response.message() ${response.message()}", javaClass)
        DebugLog.logDebug("response.raw() ${response.raw()}", javaClass)

        if (response.code() == 200 && response.body() != null) {

            // Saves App.deviceToken only when it is set, then leaves this screen through
            // proceedAfterAuth.
            if (response.raw().request().url().toString().contains("/api/Push/user-device")) {

                App.deviceToken?.let {
                    SettingsManager(SharedPrefsStorage(App.getAppContext())).storage.saveString(it, "FIREBASE__TOKEN")
                }
                proceedAfterAuth()
                return

            } else if (response.body()?.contains("access_token") == true) {

                // A parsing failure, such as malformed JSON or an unreadable token, is only
                // printed before an early return, so no error is shown and the Firebase step is
                // skipped.
                try {
                    val responseJSON = JSONObject(response.body())

                    val settings = SettingsManager(SharedPrefsStorage(App.getAppContext()))

                    if (!responseJSON.isNull("access_token")) {
                        val token = responseJSON.getString("access_token")

                        settings.storage.saveString(token, "ACCESS_TOKEN")

                        // The token's subject is stored as USER_ID and also becomes the analytics
                        // user id.
                        val parsedToken = JWT(token)
                        val userId = parsedToken.subject
                        settings.storage.saveString(userId, "USER_ID")
                        AnalyticsLogger.analytics.setUserId(userId)

                        // The role claim is read as a list of strings. Only the PlantAuditor value
                        // is kept, under ROLE, and any earlier ROLE is removed otherwise.
                        val role =
                            parsedToken.getClaim("http://schemas.microsoft.com/ws/2008/06/identity/claims/role")
                                .asList(String::class.java)

                        DebugLog.logDebug("Role: $role", javaClass)

                        if(role.contains("PlantAuditor")) {
                            settings.storage.saveString("PlantAuditor", "ROLE")
                        } else {
                            settings.storage.removeKey("ROLE")
                        }
                    }

                    // The refresh token is optional, and a previously stored one is kept when the
                    // reply has none.
                    if (responseJSON.has("refresh_token")) {
                        val refreshToken =
                            responseJSON.getString("refresh_token")
                        settings.storage.saveString(refreshToken, "REFRESH_TOKEN")
                    }

                    AnalyticsLogger.logEvent(RemoteCommandStatus.LOGIN)

                } catch (e: Exception) {
                    e.printStackTrace()
                    return
                }

                DebugLog.logDebug("getFCMToken", javaClass)
                // Requests the Firebase instance id and hands success to a FirebaseTokenListener
                // holding this activity.
                FirebaseInstanceId.getInstance().instanceId
                    .addOnSuccessListener(FirebaseTokenListener(this))
                return

            } else if (!response.raw().request().url().toString().contains("error")) {
                // Uses the URL of the final request after redirects, so the WebView opens the same
                // page the API call reached.
                webView.loadUrl(response.raw().request().url().toString())
                return
            }

        }

        setError(false)
    }

    /**
     * A network failure in either call shows the same error as a bad response.
     */
    override fun onFailure(call: Call<String>, t: Throwable) {
        t.printStackTrace()
        setError(false)
    }

    /**
     * Shows the error on the fragment in the frame if it is an AuthFragment; otherwise nothing
     * happens.
     */
    fun setError(crushed: Boolean) {
        DebugLog.logDebug("setError $crushed", javaClass)

        val fragmentManager = supportFragmentManager
        var fragment: AuthFragment? = null

        try {
            fragment = fragmentManager.findFragmentById(R.id.frameLayout) as AuthFragment?
        } catch (ignore: Exception) {
        }

        fragment?.showError(crushed)
    }

    inner class AuthWebViewClient : WebViewClient() {
        override fun onPageFinished(view: WebView, url: String) {
            DebugLog.logDebug("LOADED $url", AuthWebViewClient::class.java)

            // The first two finished loads each get the form filled in, and the third ends the
            // attempt by destroying the WebView and showing an error, so a page that keeps
            // reloading cannot loop.
            refreshCount++

            if (refreshCount == 3) {

                DebugLog.logDebug(
                    "ERROR! Too many refreshes: $refreshCount",
                    AuthWebViewClient::class.java
                )
                webView.destroy()
                setError(false)

            } else if (!url.contains("exampleandroidapp://")) {

                // Demo mode picks fixed credentials by the needUAZ resource. Otherwise the stored
                // NUMBER and PIN are used, and if either is missing the form is left untouched.
                if (App.demoMode) {
                    val login = if (resources.getBoolean(R.bool.needUAZ)) {
                        "+70000000001"
                    } else {
                        "+70000000002"
                    }

                    val password = if (resources.getBoolean(R.bool.needUAZ)) {
                        "<DEMO_PASSWORD_1>"
                    } else {
                        "<DEMO_PASSWORD_2>"
                    }

                    fillLoginForm(view, login, password)
                } else {
                    val sp = SharedPrefsStorage(App.getAppContext())
                    val settings = SettingsManager(sp)

                    val login = if (sp.hasKey("NUMBER")) settings.storage.getString("NUMBER") else null
                    val password = if (sp.hasKey("PIN")) settings.storage.getString("PIN") else null

                    DebugLog.logDebug(
                        "login $login",
                        AuthWebViewClient::class.java
                    )
                    fillLoginForm(view, login, password)

                }
            }
        }

        /**
         * Returns true for the custom-scheme callback, so the WebView does not try to load it; any
         * other URL returns false and loads normally.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            DebugLog.logDebug("shouldOverrideUrlLoading $url", AuthWebViewClient::class.java)

            if (url.startsWith("exampleandroidapp://")) {
                DebugLog.logDebug("url: $url", AuthWebViewClient::class.java)

                // Example: with code= at index 10 and &scope at 17, the code is the two characters
                // at 15 and 16.
                val positionIndex = url.indexOf("code=")
                val endIndex = url.indexOf("&scope")

                // Takes the text between "code=" and "&scope". A callback URL without both markers
                // in that order, such as an error redirect, is reported as an error.
                if (positionIndex < 0 || endIndex < positionIndex + 5) {
                    webView.destroy()
                    setError(false)
                    return true
                }
                val code = url.substring(positionIndex + 5, endIndex)

                DebugLog.logDebug(code, AuthWebViewClient::class.java)

                DebugLog.logDebug(
                    "getPostLogin: $code",
                    this@AuthScreen.javaClass
                )

                // Once the code is in hand the WebView is no longer needed.
                webView.destroy()

                val apiService = ApiClient.getRetrofit(1, false)
                    .create(ApiService::class.java)

                // Sends the verifier that matches the challenge from startLogin; the token reply
                // arrives in onResponse.
                apiService.exchangeToken(
                    "authorization_code",
                    "mobile",
                    codeVerifier,
                    code,
                    "exampleandroidapp://callback"
                )
                    .enqueue(this@AuthScreen)

                return true
            }

            return false
        }
    }

    /**
     * Back from any other state returns to state 1, which clears stored data; in state 1 the
     * activity closes.
     */
    override fun onBackPressed() {
        if (screenState == 1) {
            finish()
        } else {
            setScreen(1)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.navigation_toolbar, menu)

        val item = menu.findItem(R.id.toolbar_demo)

        // Ties the demo item's visibility to state 1, which works because setScreen invalidates
        // the menu on every change.
        if (screenState == 1) {
            item.isVisible = true
        } else {
            item.isVisible = false
        }

        return true
    }

    /**
     * The demo item turns demo mode on, opens CarListScreen and closes this screen; every item,
     * demo or not, is reported as handled.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.toolbar_demo) {

            DebugLog.logDebug("openDemo", javaClass)

            AnalyticsLogger.logEvent(RemoteCommandStatus.DEMO)

            App.demoMode = true

            val intent = Intent(this, CarListScreen::class.java)
            startActivity(intent)
            finish()

        }

        return true
    }

    /**
     * Refreshable hook that returns to state 1, clearing stored data as setScreen does.
     */
    override fun refresh() {
        setScreen(1)
    }
}
