package app.squadron.analytics

import android.os.Build
import android.os.Bundle
import app.squadron.App
import app.database.AssetReader
import app.database.SharedPrefsStorage
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object AnalyticsLogger {
    val analytics = Firebase.analytics
    private val filter = SharedPrefsStorage(App.getAppContext())

    @JvmStatic
    fun logEvent(event: RemoteCommandStatus) {
        val code = event.code
        analytics.logEvent(code, Bundle().apply {
            putString("sq_device_model", "${Build.BRAND} ${Build.MODEL}")
            // Time is formatted in the device's default locale and time zone, so identical moments
            // can read differently across devices.
            putString("sq_time", SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault()).format(Date()))
            // The device name is only attached for test devices outside the mode App.demoMode
            // marks; it carries at most the last four characters of the stored NUMBER, or nothing
            // if none is stored.
            if (AssetReader.isTestMode() && !App.demoMode) {
                putString("sq_device_name", "Android " + (filter.getString("NUMBER")?.takeLast(4) ?: ""))
            }
        })
    }

    @JvmStatic
    fun logScreen(name: String, clazz: String) {
        analytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, Bundle().apply {
            // While App.demoMode is set, screen names get a "Demo" prefix so those views stay apart
            // from regular ones.
            putString(FirebaseAnalytics.Param.SCREEN_NAME, if (App.demoMode) "Demo" + name else name)
            putString(FirebaseAnalytics.Param.SCREEN_CLASS, clazz)
        })
    }
}
