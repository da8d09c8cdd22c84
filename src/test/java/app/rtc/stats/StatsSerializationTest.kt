/*
 * Round-trips the audio call statistics through kotlinx JSON. A holder with only received logs
 * must write them under "received", read back the same packet count, MOS and codec, and leave
 * `sentLogs` null. The logs class must also decode on its own through its companion serializer,
 * filling the fields present and leaving absent ones such as `codec` null.
 */
package app.rtc.stats

import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The hand-written serializers of the call statistics, through the classes that hold them. */
class StatsSerializationTest {
    private val json = Json { ignoreUnknownKeys = true }

    @Test
    fun audioLogsRoundTripThroughTheHolder() {
        val holder = AudioStatsHolder()
        holder.receivedLogs = AudioLogs().apply { totalPacketsReceived = 120.0; mos = 4.2f; codec = "opus" }
        val text = json.encodeToString(AudioStatsHolder.serializer(), holder)
        assertTrue(text, text.contains("\"received\""))
        assertTrue(text, text.contains("\"codec\":\"opus\""))
        val back = json.decodeFromString(AudioStatsHolder.serializer(), text)
        // The delta of zero means the numbers must come back exactly. 120.0 and 4.2f are read into
        // the same types they were written from.
        assertEquals(120.0, back.receivedLogs!!.totalPacketsReceived!!, 0.0)
        assertEquals(4.2f, back.receivedLogs!!.mos!!, 0.0f)
        assertEquals("opus", back.receivedLogs!!.codec)
        assertNull(back.sentLogs)
    }

    @Test
    fun audioLogsAloneByItsCompanion() {
        val text = """{"totalPacketsLost":3.0,"mid":"0"}"""
        val logs = json.decodeFromString(AudioLogs.serializer(), text)
        assertEquals(3.0, logs.totalPacketsLost!!, 0.0)
        assertEquals("0", logs.mid)
        assertNull(logs.codec)
    }
}
