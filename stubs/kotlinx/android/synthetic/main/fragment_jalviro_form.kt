// Stands in for the accessors that the Kotlin Android Extensions plugin (no longer available)
// generated in kotlinx.android.synthetic.main.fragment_jalviro_form:
// each one finds its view of layout/fragment_jalviro_form.xml by the app's R id.

package kotlinx.android.synthetic.main.fragment_jalviro_form

import androidx.fragment.app.Fragment
import androidx.constraintlayout.widget.Group
import android.widget.Button
import android.widget.Switch
import android.widget.TextView
import app.squadron.isuzu.R
import app.squadron.ui.obrodex.widgets.ObroDexField

/**
 * Each read calls findViewById again, with no per-fragment cache. It throws a NullPointerException
 * before onCreateView, after onDestroyView or for a missing id. The plugin's accessors cached
 * views until onDestroyView and gave null in those cases.
 */
val Fragment.driver_lastname: ObroDexField get() = view!!.findViewById<ObroDexField>(R.id.driver_lastname)!!
val Fragment.driver_name: ObroDexField get() = view!!.findViewById<ObroDexField>(R.id.driver_name)!!
val Fragment.driver_middlename: ObroDexField get() = view!!.findViewById<ObroDexField>(R.id.driver_middlename)!!
val Fragment.driver_birthday: ObroDexField get() = view!!.findViewById<ObroDexField>(R.id.driver_birthday)!!
val Fragment.driver_drive_licence_series: ObroDexField get() = view!!.findViewById<ObroDexField>(R.id.driver_drive_licence_series)!!
val Fragment.driver_drive_licence_number: ObroDexField get() = view!!.findViewById<ObroDexField>(R.id.driver_drive_licence_number)!!
val Fragment.driver_phone: ObroDexField get() = view!!.findViewById<ObroDexField>(R.id.driver_phone)!!
val Fragment.driver_email: ObroDexField get() = view!!.findViewById<ObroDexField>(R.id.driver_email)!!
val Fragment.vehicle_block_title: TextView get() = view!!.findViewById<TextView>(R.id.vehicle_block_title)!!
val Fragment.mark_and_model_picker: ObroDexField get() = view!!.findViewById<ObroDexField>(R.id.mark_and_model_picker)!!
val Fragment.car_vin: ObroDexField get() = view!!.findViewById<ObroDexField>(R.id.car_vin)!!
val Fragment.limit_drivers: Switch get() = view!!.findViewById<Switch>(R.id.limit_drivers)!!
val Fragment.calculation_description: TextView get() = view!!.findViewById<TextView>(R.id.calculation_description)!!
val Fragment.calculate_button: Button get() = view!!.findViewById<Button>(R.id.calculate_button)!!
val Fragment.calculation_info: TextView get() = view!!.findViewById<TextView>(R.id.calculation_info)!!
val Fragment.calculation_prepayment: TextView get() = view!!.findViewById<TextView>(R.id.calculation_prepayment)!!
val Fragment.calculation_cost: TextView get() = view!!.findViewById<TextView>(R.id.calculation_cost)!!
val Fragment.send_request_button: Button get() = view!!.findViewById<Button>(R.id.send_request_button)!!
val Fragment.recalculate_button: Button get() = view!!.findViewById<Button>(R.id.recalculate_button)!!
val Fragment.calculation_group: Group get() = view!!.findViewById<Group>(R.id.calculation_group)!!
