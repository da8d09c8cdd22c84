package stubs.host

import kotlin.system.exitProcess
import org.junit.runner.JUnitCore

/**
 * The start command's entry point (see the README): runs [Host] under Robolectric, which needs its own class loader
 * and so a JUnit runner. With `-Dhost.png=DIR`, screens are drawn by Robolectric's native graphics (Linux x86-64 and
 * macOS only).
 */
fun main() {
    if (System.getProperty("host.png") != null) System.setProperty("robolectric.graphicsMode", "NATIVE")
    val result = JUnitCore().run(Host::class.java)
    result.failures.forEach { System.err.println(it.trace) }
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}
