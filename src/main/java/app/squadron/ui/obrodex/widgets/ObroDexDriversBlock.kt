/*
 * A form block holding one driver's eight fields, combining their validity and converting their
 * values to and from a RenessansCalculateDriver. Every field reports its changes to the block,
 * which recomputes its own validity and forwards the event to its DriverCallback; the delete
 * button reaches that callback too. The driver number, from attributes or setDriverNumber, drives
 * the heading, the delete button's visibility and the prefix on invalid field labels.
 */
package app.squadron.ui.obrodex.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import app.obrodex.fieldlisteners.Validatable
import app.squadron.Network.request.RenessansCalculateDriver
import app.squadron.isuzu.R
import app.squadron.util.StyleableIds
import app.squadron.util.AppUtils.hideKeyboard
import app.crypto.userFriendlyDateToServerFormat as toApiDate
import app.crypto.DateUtils.toUserFriendlyDateString as toDisplayDate
import kotlinx.android.synthetic.main.view_obrodex_drivers_block.view.*

class ObroDexDriversBlock @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), Validatable, Validatable.TabSelectCallback {

    var callback: DriverCallback? = null
    val value: String = ""
    private val fields: List<ObroDexField>
    var valid = false
    private var driverNumber = 1

    init {
        inflate(context, R.layout.view_obrodex_drivers_block, this)

        context.obtainStyledAttributes(attrs, StyleableIds.backgroundAttrs).apply {
            // Without the attribute the block is driver 1, which hides the delete button.
            setDriverNumber(getInt(10, 1))
            recycle()
        }

        delete_button.setOnClickListener {
            callback?.onDeleteClicked(this)
        }

        fields = listOf(
            driver_name,
            driver_lastname,
            driver_middlename,
            driver_birthday,
            driver_begin_drive_date,
            driver_drive_licence_date,
            driver_drive_licence_series,
            driver_drive_licence_number
        )

        fields.forEach {
            // Each field's change reaches onTabSelected below.
            it.callback = this
            // These fields save no instance state of their own, and several blocks inflate the
            // same child ids.
            it.isSaveEnabled = false
        }
    }

    override fun isValid() = valid

    // The block is valid only while every one of its fields is valid
    override fun onTabSelected(field: View) {
        // For example, seven valid fields out of eight make the block invalid.
        valid = fields.all { it.valid }
        callback?.onTabSelected(this)
    }

    // Each invalid field yields the driver heading with the number, a colon and the field's label,
    // so driver 2 with an invalid last name gives one entry for that label.
    fun getInvalidFieldLabels(): List<String> =
        fields.filter { !it.valid }
            .map { "${context.getString(R.string.obrodex_driver_number, driverNumber)}: ${it.label}" }

    fun setDriverNumber(number: Int) {
        driverNumber = number
        // Driver 1 gets its own heading string; for driver 3 the numbered string is formatted with
        // 3 and the delete button is shown.
        driver_number.text =
                if (number == 1)
                    context.getString(R.string.obrodex_driver_1)
                else
                    context.getString(R.string.obrodex_driver_number, driverNumber)
        delete_button.visibility = if (driverNumber > 1) View.VISIBLE else View.GONE
    }

    // Reading builds a new object from the current field values, converting the three dates with
    // toApiDate; writing fills the fields, converting dates with toDisplayDate.
    var driverData: RenessansCalculateDriver
        get() =
        RenessansCalculateDriver(
            name = driver_name.value,
            lastName = driver_lastname.value,
            middleName = driver_middlename.value,
            birthday = (driver_birthday.value).toApiDate(),
            driveBeginDate = (driver_begin_drive_date.value).toApiDate(),
            driveLicenseDate = (driver_drive_licence_date.value).toApiDate(),
            driveLicenseSeries = driver_drive_licence_series.value,
            driveLicenseNumber = driver_drive_licence_number.value
        )

        set(driver) {
        driver_name.updateValue(driver.name)
        driver_lastname.updateValue(driver.lastName)
        driver_middlename.updateValue(driver.middleName)
        driver_birthday.updateValue(toDisplayDate(driver.birthday))

        // Optional parts are written only when present; a null leaves that field's current value
        // unchanged.
        driver.driveBeginDate?.let { driver_begin_drive_date.updateValue(toDisplayDate(it)) }
        driver.driveLicenseDate?.let { driver_drive_licence_date.updateValue(toDisplayDate(it)) }
        driver.driveLicenseSeries?.let { driver_drive_licence_series.updateValue(it) }
        driver.driveLicenseNumber?.let { driver_drive_licence_number.updateValue(it) }

        // Runs after all fields are filled.
        hideKeyboard(context, this)
    }

    // Receives both the combined validity updates from onTabSelected and delete clicks.
    interface DriverCallback : Validatable.TabSelectCallback {
        fun onDeleteClicked(view: ObroDexDriversBlock)
    }
}
