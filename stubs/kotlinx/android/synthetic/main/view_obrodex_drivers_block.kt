// Stands in for the accessors that the Kotlin Android Extensions plugin (no longer available)
// generated in kotlinx.android.synthetic.main.view_obrodex_drivers_block.view:
// each one finds its view of layout/view_obrodex_drivers_block.xml by the app's R id.

package kotlinx.android.synthetic.main.view_obrodex_drivers_block.view

import android.view.View
import android.widget.Button
import android.widget.TextView
import app.squadron.isuzu.R
import app.squadron.ui.obrodex.widgets.ObroDexField

/**
 * Each accessor throws when its id is missing under this view; the plugin's view accessors gave
 * null instead.
 */
val View.driver_number: TextView get() = findViewById<TextView>(R.id.driver_number)!!
val View.delete_button: Button get() = findViewById<Button>(R.id.delete_button)!!
val View.driver_name: ObroDexField get() = findViewById<ObroDexField>(R.id.driver_name)!!
val View.driver_lastname: ObroDexField get() = findViewById<ObroDexField>(R.id.driver_lastname)!!
val View.driver_middlename: ObroDexField get() = findViewById<ObroDexField>(R.id.driver_middlename)!!
val View.driver_birthday: ObroDexField get() = findViewById<ObroDexField>(R.id.driver_birthday)!!
val View.driver_begin_drive_date: ObroDexField get() = findViewById<ObroDexField>(R.id.driver_begin_drive_date)!!
val View.driver_drive_licence_date: ObroDexField get() = findViewById<ObroDexField>(R.id.driver_drive_licence_date)!!
val View.driver_drive_licence_series: ObroDexField get() = findViewById<ObroDexField>(R.id.driver_drive_licence_series)!!
val View.driver_drive_licence_number: ObroDexField get() = findViewById<ObroDexField>(R.id.driver_drive_licence_number)!!
