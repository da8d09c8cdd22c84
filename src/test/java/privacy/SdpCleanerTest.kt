/*
 * These tests check SdpCleaner's string masking. maskElement replaces an element's text,
 * maskAttribute replaces attribute values, and maskValue replaces a JSON string value, each with
 * "***" while the markup around stays intact. clean replaces a whole value, and normalize turns a
 * jid into its plain form.
 */
package privacy

import org.junit.Assert.assertEquals
import org.junit.Test

class SdpCleanerTest {
    @Test
    fun masksElementTextAttributesAndJsonValues() {
        val xml = "<message to='bob@x/r'><body>call me at 0612</body><subject xml:lang='en'>hi</subject></message>"
        // The calls are nested: body is masked first, then subject. The xml:lang attribute is
        // kept.
        assertEquals(
            "<message to='bob@x/r'><body>***</body><subject xml:lang='en'>***</subject></message>",
            SdpCleaner.maskElement("subject", SdpCleaner.maskElement("body", xml, false), false)
        )
        // A text-only mask leaves an element with children alone; withChildren masks them too.
        val entry = "<entry><name>Bob</name></entry>"
        assertEquals(entry, SdpCleaner.maskElement("entry", entry, false))
        assertEquals("<entry>***</entry>", SdpCleaner.maskElement("entry", entry, true))

        // Values in double quotes and in single quotes are both masked.
        assertEquals("<x name=\"***\"/><room name='***'/>", SdpCleaner.maskAttribute("name", "<x name=\"Bob\"/><room name='Sales'/>"))
        // The form with an element name masks the attribute only on that element, room, and leaves
        // the name on x as it is.
        assertEquals("<x name=\"Bob\"/><room name='***'/>", SdpCleaner.maskAttribute("room", "name", "<x name=\"Bob\"/><room name='Sales'/>"))
        // An escaped quote inside the value does not end it early: all of "Do\"e" becomes ***, and
        // "id" is kept.
        assertEquals("{\"lastName\":\"***\",\"id\":\"7\"}", SdpCleaner.maskValue("lastName", "{\"lastName\":\"Do\\\"e\",\"id\":\"7\"}"))
    }

    @Test
    fun cleanHidesWholeValuesAndJidsAreNormalized() {
        // null gives the empty string.
        assertEquals("", SdpCleaner.clean(null))
        assertEquals(SdpCleaner.MASK, SdpCleaner.clean("alice@example.com"))
        // Surrounding spaces are trimmed, the case is lowered, and the resource after "/" is
        // dropped.
        assertEquals("alice@example.com", SdpCleaner.normalize(" Alice@Example.com/mobile "))
    }
}
