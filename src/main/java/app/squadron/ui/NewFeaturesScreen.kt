/*
 * Presents a one-time screen of three new-feature pages and closes on the close button. onCreate
 * records version 1 as seen before building the layout. CarListScreen opens this screen only while
 * the stored value is below 1, so it will not open it again even if the user leaves at once. The
 * pages go to FeaturesPreview as one list, and onResume logs a screen view each time the screen
 * becomes visible.
 */
package app.squadron.ui

import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import app.squadron.App
import app.squadron.analytics.AnalyticsLogger
import app.database.SettingsManager
import app.database.SharedPrefsStorage
import app.ui.onboarding.items.NewFeatureItem
import app.squadron.isuzu.R
import app.squadron.ui.widgets.FeaturesPreview

class NewFeaturesScreen : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        with(SettingsManager(SharedPrefsStorage(App.getAppContext()))) {
            // Same key and storage that CarListScreen.onCreate compares against 1, so a new
            // version number has to be changed in both places together.
            storage.saveInt(1, "NEW_FEATURES_SHOWN_VERSION")
        }

        setContentView(R.layout.activity_new_features)
        // The first two pages share a title and differ only in description and image.
        findViewById<FeaturesPreview>(R.id.features_preview)
                .setItems(listOf(
                        NewFeatureItem(
                                title = getString(R.string.new_features_notifications_history),
                                description = getString(R.string.new_features_notifications_history_description_1),
                                drawableRes = R.drawable.new_feature_notifications_history_1
                        ),
                        NewFeatureItem(
                                title = getString(R.string.new_features_notifications_history),
                                description = getString(R.string.new_features_notifications_history_description_2),
                                drawableRes = R.drawable.new_feature_notifications_history_2
                        ),
                        NewFeatureItem(
                                title = getString(R.string.new_features_osago),
                                description = getString(R.string.new_features_osago_description),
                                drawableRes = R.drawable.new_feature_osago
                        )
                ))

        findViewById<ImageView>(R.id.close_button)
                .setOnClickListener { finish() }

    }

    override fun onResume() {
        super.onResume()
        AnalyticsLogger.logScreen("NewFeatures", javaClass.simpleName)
    }
}
