/*
 * Shows a one-time onboarding carousel of five items and closes when the close button is tapped.
 * The "BOARDING_HAS_SHOWN" flag is written as soon as the screen is created, so it stays set even
 * if the user leaves before reading anything. The first item and the dealer strings vary with
 * AssetReader's model and brand checks. Each resume reports the screen to StringFormatter.
 */
package app.squadron.ui

import android.os.Bundle
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import app.database.AssetReader
import app.ui.onboarding.items.BoardingItem
import app.squadron.App
import app.squadron.isuzu.R
import app.squadron.ui.widgets.onboarding.Onboarding

import app.obrodex.format.StringFormatter

class BoardingScreen : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_boarding)
        // Mode 0 is MODE_PRIVATE; apply() writes to disk asynchronously, so creation is not
        // blocked while the flag is saved.
        val editor = App.getAppContext().getSharedPreferences("SETTINGS", 0).edit()
        editor.putBoolean("BOARDING_HAS_SHOWN", true)
        editor.apply()

        // The first item shows the heater or engine content depending on isHeaterModel. The dealer
        // item uses the short title and text when either isIsuzu or isTruckBrand holds, and the
        // full ones otherwise.
        val boardingItems = arrayOf(
            if (AssetReader.isHeaterModel(this))
                BoardingItem(
                    getString(R.string.boarding_heater_title),
                    getString(R.string.boarding_heater_text),
                    R.drawable.ic_boarding_heater)
            else
                BoardingItem(
                    getString(R.string.boarding_engine_title),
                    getString(R.string.boarding_engine_text),
                    R.drawable.ic_boarding_engine),
            BoardingItem(getString(R.string.boarding_routes_title),
                getString(R.string.boarding_routes_text),
                R.drawable.ic_boarding_routes),
            BoardingItem(getString(R.string.boarding_dtc_title),
                getString(R.string.boarding_dtc_text),
                R.drawable.ic_boarding_dtc),
            BoardingItem(getString(R.string.boarding_notifications_title),
                getString(R.string.boarding_notifications_text),
                R.drawable.ic_boarding_notifications),
            BoardingItem(getString(if (AssetReader.isIsuzu(this) || AssetReader.isTruckBrand(this))
                R.string.boarding_dealers_title_short
            else
                R.string.boarding_dealers_title),
                getString(if (AssetReader.isIsuzu(this) || AssetReader.isTruckBrand(this))
                    R.string.boarding_dealers_text_short
                else
                    R.string.boarding_dealers_text),
                R.drawable.ic_boarding_dealers)
        )
        // Items appear in the order of the array above.
        findViewById<Onboarding>(R.id.boarding_items).setItems(boardingItems.toList())
        findViewById<TextView>(R.id.close_button).setOnClickListener {
            this.finish()
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, not only the first, so coming back to this screen reports it
        // again.
        StringFormatter.trackClassName(BoardingScreen::class.java, "this.javaClass.simpleName", "Boarding")
    }

}
