/*
 * Extension helpers for the ObroDex form. One shifts a date to give an end date in server format,
 * and the other refreshes the valid marks on tabs already passed.
 */
package app.squadron.database

import app.crypto.serverFormat
import app.crypto.userFriendlyFormat
import app.obrodex.flow.ObroDexFormFragment
import java.util.Calendar

/**
 * Reads this dd.MM.yyyy date, lets [shift] move it and gives the result in the server format;
 * text that is not such a date gives "", as userFriendlyDateToServerFormat does.
 */
fun String.endDateFrom(shift: (Calendar) -> Unit): String {
    val date = try {
        userFriendlyFormat.parse(this)
    } catch (ex: Throwable) {
        null
    } ?: return ""
    val calendar = Calendar.getInstance()
    calendar.time = date
    shift(calendar)
    return serverFormat.format(calendar.time)
}

/**
 * Marks each tab the user has already passed as valid or not, from its fields as they stand now
 * (fields and blocks may have been added, removed or changed since it was left).
 */
fun ObroDexFormFragment.refreshValidation() {
    tabsHeaders.forEachIndexed { index, header ->
        if (index < currentTabIndex) {
            header.setValid(validatableFields[index].all { it.isValid() })
        }
    }
}
