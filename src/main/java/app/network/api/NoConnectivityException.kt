/*
 * IOException with a fixed message, which RainbowCall turns into a failure with code -1.
 */
package app.network.api

import java.io.IOException

class NoConnectivityException() : IOException() {
    override val message: String
        get() = "No Internet Connection"
}
