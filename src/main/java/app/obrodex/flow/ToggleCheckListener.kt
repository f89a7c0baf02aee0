/*
 * Dispatches a check change by kind. Kind 0 pushes 1 to tabSwitchSubject whatever the checked
 * state. Kinds 1 to 3 pass the checked state to fragment setters, and other kinds are ignored.
 */
package app.obrodex.flow

import android.widget.CompoundButton

class ToggleCheckListener(
        private val kind: Int,
        private val fragment: ObroDexFormFragment) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {

        when (kind) {
            0 -> fragment.tabSwitchSubject.onNext(1)

            1 -> fragment.setOwnerRegistrationVisible(isChecked)

            2 -> fragment.setInsurerRegistrationVisible(isChecked)

            3 -> fragment.setInsurerSameAsOwner(isChecked)
        }
    }
}
