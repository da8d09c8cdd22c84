/*
 * getError hands back RootReport's report as is, with nothing cached.
 */
package app.check

import solleza.RootReport

/**
 * The device check that connecting, probing the network and placing calls require: the root report must be empty.
 */
object AppCheck {
    @JvmStatic
    fun getError(): String = RootReport.buildReport()
}
