/*
 * Checks the String and Date extension functions that move between server timestamps, day-first
 * display dates and Calendar, and what each one returns for text it cannot parse.
 */
package app.crypto

import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class DateUtilsTest {

    @Test
    fun convertsBetweenServerAndUserFriendlyDates() {
        assertEquals("05.03.2021", "2021-03-05T10:20:30".toUserFriendlyDateString())
        // The display date carries no time of day, so going back to server form gives midnight.
        assertEquals("2021-03-05T00:00:00", "05.03.2021".userFriendlyDateToServerFormat())
        val calendar = "2021-03-05T10:20:30".serverFormatToCalendar()
        assertEquals(2021, calendar.get(Calendar.YEAR))
        // Calendar months count from zero, so March is compared by its constant, not 3.
        assertEquals(Calendar.MARCH, calendar.get(Calendar.MONTH))
        assertEquals(10, calendar.get(Calendar.HOUR_OF_DAY))
        assertEquals(calendar.timeInMillis, calendar.time.toMilliseconds())
    }

    @Test
    fun malformedDatesGiveEmptyTextNullOrNow() {
        assertEquals("", "not a date".toUserFriendlyDateString())
        assertEquals("", "2021-03-05".userFriendlyDateToServerFormat())
        assertNull("05.03.2021".serverFormatToDate())
        val before = System.currentTimeMillis()
        // An unparsable display date falls back to the current time, so the result must lie
        // between the two clock readings around the call.
        val fallback = "garbage".userFriendlyToCalendar().timeInMillis
        assert(fallback >= before && fallback <= System.currentTimeMillis())
    }
}
