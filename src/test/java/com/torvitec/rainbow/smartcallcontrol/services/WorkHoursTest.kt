/*
 * These tests set the PREF_WINDOWCONNECTTIME managed parameter and read
 * RainbowConnectionService.isInWorkHours, which decides whether now falls in that window. The
 * window is written as "HH:mm HH:mm", start then end. The parameters are cleared after each test,
 * so no window carries over.
 */
package com.torvitec.rainbow.smartcallcontrol.services

import app.config.MyConfiguration
import java.time.DayOfWeek
import java.time.LocalDateTime
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WorkHoursTest {
    private fun inWorkHours(window: String): Boolean {
        MyConfiguration.setMdmParameter("PREF_WINDOWCONNECTTIME", window)
        return RainbowConnectionService.isInWorkHours()
    }

    @After
    fun reset() = MyConfiguration.mdmParameters.clear()

    @Test
    fun windowIsTheDaytimeOfWeekdays() {
        val now = LocalDateTime.now()
        val weekday = now.dayOfWeek != DayOfWeek.SATURDAY && now.dayOfWeek != DayOfWeek.SUNDAY
        // A window covering the whole day matches on weekdays only, and not at 23:59, because the
        // end is excluded.
        assertEquals(weekday && !(now.hour == 23 && now.minute == 59), inWorkHours("00:00 23:59"))
        // the end is excluded, so an empty window never matches
        assertFalse(inWorkHours("00:00 00:00"))
    }

    @Test
    fun malformedWindowFallsBackToTheDefault() {
        // The result for "07:30 20:00" is taken as the default. Each malformed window below must
        // give the same answer.
        val default = inWorkHours("07:30 20:00")
        // A dash in place of the space separator, and a one-digit hour.
        assertEquals(default, inWorkHours("7:30-20:00"))
        // Hour 25 is out of range.
        assertEquals(default, inWorkHours("07:30 25:00"))
        assertEquals(default, inWorkHours(""))
    }
}
