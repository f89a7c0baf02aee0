/*
 * Opens the car model dialog when the field is tapped, unless its edit is done or its context is
 * not a FragmentActivity. The field's label becomes the title, and the map is attached only when
 * present; otherwise the dialog shows its loader until data is set.
 */
package app.obrodex.fieldlisteners

import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentActivity
import app.obrodex.carpicker.CarModelDialog
import app.squadron.ui.obrodex.widgets.ObroDexField

class CarPickerClickListener(private val field: ObroDexField) : View.OnClickListener {

    override fun onClick(view: View?) {

        if (!field.editDone) {
            (field.context as? FragmentActivity)?.let { activity->
                val manager = activity.supportFragmentManager
                val label = field.label
                val marksAndModels = field.carMarksAndModels

                val dialog = CarModelDialog().apply {
                    arguments = Bundle().apply {
                        putString(CarModelDialog.ARG_TITLE, label)
                        marksAndModels
                            ?.let { putSerializable(CarModelDialog.ARG_MARKS_AND_MODELS, it) }
                    }
                }

                // The field keeps the dialog so it can reach it later.
                field.carModelHelper = dialog
                // The field receives the chosen brand and model.
                dialog.listener = field
                dialog.show(manager, CarModelDialog.TAG)
            }
        }

    }

}
