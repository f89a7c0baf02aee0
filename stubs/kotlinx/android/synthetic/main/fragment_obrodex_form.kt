// Stands in for the accessors that the Kotlin Android Extensions plugin (no longer available)
// generated in kotlinx.android.synthetic.main.fragment_obrodex_form:
// each one finds its view of layout/fragment_obrodex_form.xml by the app's R id.

package kotlinx.android.synthetic.main.fragment_obrodex_form

import androidx.fragment.app.Fragment
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Switch
import app.squadron.isuzu.R
import app.squadron.ui.obrodex.widgets.ObroDexAutocompleteField
import app.squadron.ui.obrodex.widgets.ObroDexDriversBlock
import app.squadron.ui.obrodex.widgets.ObroDexField
import app.squadron.ui.obrodex.widgets.ObroDexTabHeader

/**
 * Every read here repeats the findViewById lookup, since nothing is cached per fragment. Any read
 * before onCreateView, after onDestroyView or for an id absent from the inflated layout throws a
 * NullPointerException. The plugin's generated accessors kept a view cache cleared in
 * onDestroyView and returned null in those cases instead of throwing.
 */
val Fragment.tab_insurance: ObroDexTabHeader get() = view!!.findViewById<ObroDexTabHeader>(R.id.tab_insurance)!!
val Fragment.tab_owner: ObroDexTabHeader get() = view!!.findViewById<ObroDexTabHeader>(R.id.tab_owner)!!
val Fragment.tab_insurer: ObroDexTabHeader get() = view!!.findViewById<ObroDexTabHeader>(R.id.tab_insurer)!!
val Fragment.tab_drivers: ObroDexTabHeader get() = view!!.findViewById<ObroDexTabHeader>(R.id.tab_drivers)!!
val Fragment.tab_content_insurance: LinearLayout get() = view!!.findViewById<LinearLayout>(R.id.tab_content_insurance)!!
val Fragment.osago_usage_start: ObroDexField get() = view!!.findViewById<ObroDexField>(R.id.osago_usage_start)!!
val Fragment.osago_usage_period: ObroDexField get() = view!!.findViewById<ObroDexField>(R.id.osago_usage_period)!!
val Fragment.osago_city: ObroDexAutocompleteField get() = view!!.findViewById<ObroDexAutocompleteField>(R.id.osago_city)!!
val Fragment.mark_and_model_picker: ObroDexField get() = view!!.findViewById<ObroDexField>(R.id.mark_and_model_picker)!!
val Fragment.car_power: ObroDexField get() = view!!.findViewById<ObroDexField>(R.id.car_power)!!
val Fragment.car_year: ObroDexField get() = view!!.findViewById<ObroDexField>(R.id.car_year)!!
val Fragment.car_registration_number: ObroDexField get() = view!!.findViewById<ObroDexField>(R.id.car_registration_number)!!
val Fragment.car_vin: ObroDexField get() = view!!.findViewById<ObroDexField>(R.id.car_vin)!!
val Fragment.car_document_type: ObroDexField get() = view!!.findViewById<ObroDexField>(R.id.car_document_type)!!
val Fragment.sts_doctype: ObroDexField get() = view!!.findViewById<ObroDexField>(R.id.sts_doctype)!!
val Fragment.sts_series: ObroDexField get() = view!!.findViewById<ObroDexField>(R.id.sts_series)!!
val Fragment.sts_number: ObroDexField get() = view!!.findViewById<ObroDexField>(R.id.sts_number)!!
val Fragment.sts_date: ObroDexField get() = view!!.findViewById<ObroDexField>(R.id.sts_date)!!
val Fragment.pts_series: ObroDexField get() = view!!.findViewById<ObroDexField>(R.id.pts_series)!!
val Fragment.pts_number: ObroDexField get() = view!!.findViewById<ObroDexField>(R.id.pts_number)!!
val Fragment.pts_date: ObroDexField get() = view!!.findViewById<ObroDexField>(R.id.pts_date)!!
val Fragment.diagnostics_number: ObroDexField get() = view!!.findViewById<ObroDexField>(R.id.diagnostics_number)!!
val Fragment.diagnostics_valid_date: ObroDexField get() = view!!.findViewById<ObroDexField>(R.id.diagnostics_valid_date)!!
val Fragment.car_is_new: Switch get() = view!!.findViewById<Switch>(R.id.car_is_new)!!
val Fragment.trailer: Switch get() = view!!.findViewById<Switch>(R.id.trailer)!!
val Fragment.limit_drivers: Switch get() = view!!.findViewById<Switch>(R.id.limit_drivers)!!
val Fragment.tab_content_owner: LinearLayout get() = view!!.findViewById<LinearLayout>(R.id.tab_content_owner)!!
val Fragment.owner_last_name: ObroDexField get() = view!!.findViewById<ObroDexField>(R.id.owner_last_name)!!
val Fragment.owner_name: ObroDexField get() = view!!.findViewById<ObroDexField>(R.id.owner_name)!!
val Fragment.owner_middle_name: ObroDexField get() = view!!.findViewById<ObroDexField>(R.id.owner_middle_name)!!
val Fragment.owner_birthday: ObroDexField get() = view!!.findViewById<ObroDexField>(R.id.owner_birthday)!!
val Fragment.owner_document_series: ObroDexField get() = view!!.findViewById<ObroDexField>(R.id.owner_document_series)!!
val Fragment.owner_document_number: ObroDexField get() = view!!.findViewById<ObroDexField>(R.id.owner_document_number)!!
val Fragment.owner_document_date: ObroDexField get() = view!!.findViewById<ObroDexField>(R.id.owner_document_date)!!
val Fragment.owner_document_issued: ObroDexField get() = view!!.findViewById<ObroDexField>(R.id.owner_document_issued)!!
val Fragment.owner_living_address: ObroDexAutocompleteField get() = view!!.findViewById<ObroDexAutocompleteField>(R.id.owner_living_address)!!
val Fragment.owner_living_flat: ObroDexField get() = view!!.findViewById<ObroDexField>(R.id.owner_living_flat)!!
val Fragment.owner_addresses_the_same: Switch get() = view!!.findViewById<Switch>(R.id.owner_addresses_the_same)!!
val Fragment.owner_registration_address: ObroDexAutocompleteField get() = view!!.findViewById<ObroDexAutocompleteField>(R.id.owner_registration_address)!!
val Fragment.owner_registration_flat: ObroDexField get() = view!!.findViewById<ObroDexField>(R.id.owner_registration_flat)!!
val Fragment.owner_phone: ObroDexField get() = view!!.findViewById<ObroDexField>(R.id.owner_phone)!!
val Fragment.owner_email: ObroDexField get() = view!!.findViewById<ObroDexField>(R.id.owner_email)!!
val Fragment.owner_is_insurer: Switch get() = view!!.findViewById<Switch>(R.id.owner_is_insurer)!!
val Fragment.tab_content_insurer: LinearLayout get() = view!!.findViewById<LinearLayout>(R.id.tab_content_insurer)!!
val Fragment.insurer_last_name: ObroDexField get() = view!!.findViewById<ObroDexField>(R.id.insurer_last_name)!!
val Fragment.insurer_name: ObroDexField get() = view!!.findViewById<ObroDexField>(R.id.insurer_name)!!
val Fragment.insurer_middle_name: ObroDexField get() = view!!.findViewById<ObroDexField>(R.id.insurer_middle_name)!!
val Fragment.insurer_birthday: ObroDexField get() = view!!.findViewById<ObroDexField>(R.id.insurer_birthday)!!
val Fragment.insurer_passport_divider: View get() = view!!.findViewById<View>(R.id.insurer_passport_divider)!!
val Fragment.insurer_document_series: ObroDexField get() = view!!.findViewById<ObroDexField>(R.id.insurer_document_series)!!
val Fragment.insurer_document_number: ObroDexField get() = view!!.findViewById<ObroDexField>(R.id.insurer_document_number)!!
val Fragment.insurer_document_date: ObroDexField get() = view!!.findViewById<ObroDexField>(R.id.insurer_document_date)!!
val Fragment.insurer_document_issued: ObroDexField get() = view!!.findViewById<ObroDexField>(R.id.insurer_document_issued)!!
val Fragment.insurer_living_address: ObroDexAutocompleteField get() = view!!.findViewById<ObroDexAutocompleteField>(R.id.insurer_living_address)!!
val Fragment.insurer_living_flat: ObroDexField get() = view!!.findViewById<ObroDexField>(R.id.insurer_living_flat)!!
val Fragment.insurer_addresses_the_same: Switch get() = view!!.findViewById<Switch>(R.id.insurer_addresses_the_same)!!
val Fragment.insurer_registration_address: ObroDexAutocompleteField get() = view!!.findViewById<ObroDexAutocompleteField>(R.id.insurer_registration_address)!!
val Fragment.insurer_registration_flat: ObroDexField get() = view!!.findViewById<ObroDexField>(R.id.insurer_registration_flat)!!
val Fragment.insurer_contacts_divider: View get() = view!!.findViewById<View>(R.id.insurer_contacts_divider)!!
val Fragment.insurer_phone: ObroDexField get() = view!!.findViewById<ObroDexField>(R.id.insurer_phone)!!
val Fragment.insurer_email: ObroDexField get() = view!!.findViewById<ObroDexField>(R.id.insurer_email)!!
val Fragment.insurer_password: ObroDexField get() = view!!.findViewById<ObroDexField>(R.id.insurer_password)!!
val Fragment.tab_content_drivers: LinearLayout get() = view!!.findViewById<LinearLayout>(R.id.tab_content_drivers)!!
val Fragment.drivers_container: LinearLayout get() = view!!.findViewById<LinearLayout>(R.id.drivers_container)!!
val Fragment.driver_block_1: ObroDexDriversBlock get() = view!!.findViewById<ObroDexDriversBlock>(R.id.driver_block_1)!!
val Fragment.add_driver: Button get() = view!!.findViewById<Button>(R.id.add_driver)!!
val Fragment.next_button: Button get() = view!!.findViewById<Button>(R.id.next_button)!!
