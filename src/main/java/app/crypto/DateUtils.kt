/*
 * Converts date strings between a day.month.year display pattern and a second-resolution server
 * timestamp pattern, and into Calendar, Date or epoch milliseconds, using two shared top-level
 * formatters. Parse failures never throw: Calendar results fall back to the current time, string
 * results to an empty string, and serverFormatToDate to null. The DateUtils object forwards to the
 * extension functions for static-style callers.
 */
package app.crypto

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

val userFriendlyFormat = SimpleDateFormat("dd.MM.yyyy", java.util.Locale.ENGLISH)
val serverFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", java.util.Locale.ENGLISH)

fun String.userFriendlyToCalendar(): Calendar {
    val calendar = Calendar.getInstance()

    calendar.time = try {
        userFriendlyFormat.parse(this) ?: Date()
    } catch (ex: Throwable) {
        // An unparseable string yields a calendar set to the current moment rather than an error.
        Date()
    }

    return calendar
}

fun String.toUserFriendlyDateString(): String {
    return try {
        val day = serverFormat.parse(this)
        day?.let { userFriendlyFormat.format(it) } ?: ""
    } catch (ex: Throwable) {
        ex.printStackTrace()
        ""
    }
}

/**
 * The display pattern has no time part, so input in dd.MM.yyyy parses to local midnight and the
 * server string ends in T00:00:00.
 */
fun String.userFriendlyDateToServerFormat(): String {
    return try {
        val day = userFriendlyFormat.parse(this)
        day?.let { serverFormat.format(it) } ?: ""
    } catch (ex: Throwable) {
        ex.printStackTrace()
        ""
    }
}

fun String.serverFormatToCalendar(): Calendar {
    val calendar = Calendar.getInstance()

    calendar.time = try {
        serverFormat.parse(this) ?: Date()
    } catch (ex: Throwable) {
        Date()
    }

    return calendar
}

fun String.serverFormatToDate(): Date? {
    return try {
        serverFormat.parse(this) ?: Date()
    } catch (ex: Throwable) {
        null
    }
}

/**
 * Setting a Calendar's time and reading timeInMillis back returns the same epoch value the Date
 * holds.
 */
fun Date.toMilliseconds(): Long {
    val calendar = Calendar.getInstance()
    calendar.time = this
    return calendar.timeInMillis
}

/**
 * The functions above for callers that name them as DateUtils members.
 */
object DateUtils {
    @JvmStatic
    fun toUserFriendlyDateString(date: String): String = date.toUserFriendlyDateString()

    @JvmStatic
    fun userFriendlyToCalendar(date: String): Calendar = date.userFriendlyToCalendar()

    @JvmStatic
    fun serverFormatToCalendar(date: String): Calendar = date.serverFormatToCalendar()

    @JvmStatic
    fun serverFormatToDate(date: String): Date? = date.serverFormatToDate()

    @JvmStatic
    fun toMilliseconds(date: Date): Long = date.toMilliseconds()
}
