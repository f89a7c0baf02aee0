/*
 * Holds one diagnostic report row, with defaults for every field.
 */
package app.ui.onboarding.items

data class DiagnosticListItem(
    val reportId: String? = null,
    val title: String? = "",
    val date: String? = "",
    val state: Int = 1,
    val dtcNumber: Int = -1,
    val hasCriticalDtc: Boolean = false
)
