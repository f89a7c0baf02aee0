/*
 * Handles two buttons chosen by kind: 0 moves forward through the tabs and 1 adds an empty driver
 * block. Moving forward first checks the current tab's validatable fields, and any invalid field
 * raises an alert while the tab stays. On the last tab it builds both requests, stores them on the
 * screen activity and shows CalculationsListFragment on the back stack. Otherwise it marks the
 * current header valid, selects the next tab and logs an analytics step.
 */
package app.obrodex.flow

import android.os.Bundle
import android.view.View
import app.squadron.util.AppUtils
import app.squadron.analytics.AnalyticsLogger
import app.squadron.analytics.RemoteCommandStatus
import app.squadron.isuzu.R
import app.squadron.ui.obrodex.ObroDexScreen
import app.squadron.ui.obrodex.widgets.ObroDexAutocompleteField
import app.squadron.ui.obrodex.widgets.ObroDexDriversBlock
import app.squadron.ui.obrodex.widgets.ObroDexField

class TabNavigationClickListener(
        private val kind: Int,
        private val fragment: ObroDexFormFragment) : View.OnClickListener {

    override fun onClick(v: View) {

        when (kind) {
            0 -> {
                val fields = fragment.validatableFields[fragment.currentTabIndex]
                if (fields.any { !it.isValid() }) {
                    // Show an alert about the first invalid field.
                    val invalidField = fields.first { !it.isValid() }
                    // Plain fields add their validation message, driver blocks give their first
                    // invalid inner label, and other types give null.
                    val invalidFieldLabel = when (invalidField) {
                        is ObroDexField -> "${invalidField.label} ${invalidField.validateMessage}".trim()
                        is ObroDexAutocompleteField -> invalidField.label
                        is ObroDexDriversBlock -> invalidField.getInvalidFieldLabels().firstOrNull()
                        else -> null
                    }
                    AppUtils.showAlert(fragment.context, fragment.getString(R.string.obrodex_check_field), invalidFieldLabel)
                } else {
                    // The last tab has index tabsHeaders.size - 1, so with four headers it is
                    // index 3.
                    if (fragment.currentTabIndex == fragment.tabsHeaders.size - 1) {
                        // Nothing happens if the host is not an ObroDexScreen or the fragment is
                        // detached.
                        fragment.activity?.takeIf { it is ObroDexScreen }?.let {

                            val calcRequest = fragment.buildCalculateRequest()
                            val createRequest = fragment.buildCreateRequest()
                            (it as ObroDexScreen).calculateRequest = calcRequest
                            (it as ObroDexScreen).createRequest = createRequest

                            with(it.supportFragmentManager.beginTransaction()) {
                                val newFragment = CalculationsListFragment().apply {
                                    // These keys must match the ones CalculationsListFragment
                                    // reads lazily.
                                    arguments = Bundle().apply {
                                        putParcelable("arg_calculation_request", calcRequest)
                                        putSerializable("arg_creation_request", createRequest)
                                    }
                                }
                                replace(R.id.host_fragment, newFragment)
                                addToBackStack("CalcForm")
                                commit()
                            }
                        }
                    } else {
                        val m = fragment.currentTabIndex + 1
                        fragment.tabsHeaders[fragment.currentTabIndex].setValid(true)
                        fragment.selectTab(m)

                        // One event for each of next tabs 1 to 3; later tabs log nothing.
                        if (m == 1) {
                            AnalyticsLogger.logEvent(RemoteCommandStatus.OSAGO_FILL_1)
                        } else if (m == 2) {
                            AnalyticsLogger.logEvent(RemoteCommandStatus.OSAGO_FILL_2)
                        } else if (m == 3) {
                            AnalyticsLogger.logEvent(RemoteCommandStatus.OSAGO_FILL_3)
                        }
                    }
                }
            }

            1 -> fragment.addDriverBlock(null)
        }
    }
}
