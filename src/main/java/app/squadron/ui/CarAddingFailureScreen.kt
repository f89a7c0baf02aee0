/*
 * Shows the failure screen of the car-adding flow and turns four of its views into actions. The
 * retry button reopens CarAddingScreen and the cancel text opens CarListScreen, and both then
 * close this screen. The phone and email texts hand off to a dialer or mail app while this screen
 * stays open.
 */
package app.squadron.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.squadron.isuzu.R
import app.obrodex.format.StringFormatter

class CarAddingFailureScreen: AppCompatActivity() {
    companion object {
        const val DEFAULT_INDEX = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_car_add_failure)

        (findViewById(R.id.failure_button) as Button).setOnClickListener { view ->
            val i = Intent(this, CarAddingScreen::class.java)
            startActivity(i)
            finish()
        }

        (findViewById(R.id.cancel_button) as TextView).setOnClickListener { view ->
            val i = Intent(this, CarListScreen::class.java)
            startActivity(i)
            finish()
        }

        (findViewById(R.id.phone_text) as TextView).setOnClickListener { view ->
            val i = Intent(Intent.ACTION_DIAL, Uri.parse("tel:+1 555 010 0100"))
            // ACTION_DIAL only fills the dialer with the number and needs no call permission; if
            // no app handles it, startActivity throws and the error is only printed, so the tap
            // does nothing.
            try {
                startActivity(i)
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }

        (findViewById(R.id.email_text) as TextView).setOnClickListener { view ->
            val emailIntent = Intent(Intent.ACTION_SENDTO)
            // A bare mailto: URI with ACTION_SENDTO limits the choice to mail apps; the recipient
            // and a fixed subject travel as extras, and a missing mail app is caught and printed
            // like the dial case.
            emailIntent.data = Uri.parse("mailto:")
            emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf("support@helpdesk.example"))
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Проблема с авторизацией ТС")
            try {
                startActivity(emailIntent)
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, not only on first creation, so returning to this screen reports it
        // again.
        StringFormatter.trackClassName(CarAddingFailureScreen::class.java, "this.javaClass.simpleName", "CarAddingFailure")
    }
}
