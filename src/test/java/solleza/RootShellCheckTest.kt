package solleza

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The su lookup, whose hit is added to the app id: a lookup that runs and prints nothing finds no su. */
@RunWith(RobolectricTestRunner::class)
class RootShellCheckTest {
    @Test
    fun onlyALookupThatPrintsAPathIsAHit() {
        val which = RootIndicators.whichArguments.copyOf()
        try {
            arrayOf("/bin/true", "su").copyInto(RootIndicators.whichArguments)
            assertEquals("", RootShellCheck.checkSuBinary())
            arrayOf("/bin/echo", "/system/xbin/su").copyInto(RootIndicators.whichArguments)
            assertEquals("3", RootShellCheck.checkSuBinary())
        } finally {
            which.copyInto(RootIndicators.whichArguments)
        }
    }
}
