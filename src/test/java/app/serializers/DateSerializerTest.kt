/*
 * Pins down how `DateSerializer` and `NotNullDateSerializer` read and write. Server timestamps,
 * with or without milliseconds and even padded with spaces, are read as GMT. A bare day falls back
 * to a date-only parse. Text that is not a date becomes null. Writing uses GMT with a numeric
 * +0000 offset.
 */
package app.serializers

import java.util.Date
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class DateSerializerTest {
    @Serializable
    private class Stamp(@Serializable(with = DateSerializer::class) val date: Date? = null)

    @Serializable
    private class Required(@Serializable(with = NotNullDateSerializer::class) val date: Date)

    private fun parse(text: String) = Json.decodeFromString(Stamp.serializer(), """{"date":"$text"}""").date

    @Test
    fun readsServerTimestampsAsGmt() {
        assertEquals(1_700_000_000_000L, parse("2023-11-14T22:13:20.000Z")!!.time)
        // The not-null serializer accepts leading and trailing spaces, and a timestamp without
        // milliseconds, and yields the same instant as the line above.
        assertEquals(1_700_000_000_000L, Json.decodeFromString(Required.serializer(), """{"date":" 2023-11-14T22:13:20Z "}""").date.time)
    }

    @Test
    fun fallsBackToDateOnlyThenToNull() {
        val day = parse("2023-11-14")!!
        // The expected value comes from a `SimpleDateFormat` with no time zone set, so it uses the
        // JVM's default zone, not GMT.
        assertEquals(java.text.SimpleDateFormat("yyyy-MM-dd").parse("2023-11-14"), day)
        assertNull(parse("not a date"))
    }

    @Test
    fun writesGmtWithOffset() {
        assertEquals("""{"date":"2023-11-14T22:13:20+0000"}""", Json.encodeToString(Stamp.serializer(), Stamp(Date(1_700_000_000_000L))))
    }
}
