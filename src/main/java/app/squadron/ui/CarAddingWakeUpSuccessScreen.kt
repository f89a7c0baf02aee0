/*
 * Confirms the wake-up step under a car-adding header with no back button; its one button opens
 * CarAddingScreen and finishes this screen, so pressing back there does not return here.
 */
package app.squadron.ui

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import app.squadron.isuzu.R
import app.obrodex.format.StringFormatter

class CarAddingWakeUpSuccessScreen: AppCompatActivity() {
    companion object {
        const val DEFAULT_INDEX = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_adding_car_wake_up_success)

        val blockHeader = BlockHeader(this)
        (findViewById(R.id.toolbar_container) as FrameLayout).addView(blockHeader, 0)
        blockHeader.setHeaderText(getString(R.string.car_adding_title))
        blockHeader.setBackButton(false)

        (findViewById(R.id.go_to_steps_button) as Button).setOnClickListener { view ->
            startActivity(Intent(this, CarAddingScreen::class.java))
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        // Called on each resume, reporting this screen under a fixed name.
        StringFormatter.trackClassName(CarAddingWakeUpSuccessScreen::class.java, "this.javaClass.simpleName", "CarAddingWakeUpSuccess")
    }
}
