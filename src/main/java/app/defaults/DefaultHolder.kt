package app.defaults

import u.v2_2

/**
 * Holds a function that returns null.
 */
private object NullSupplier : () -> Any? {
    override fun invoke(): Any? = null
}

object DefaultHolder {
    /**
     * One shared value, built from NullSupplier, whose invoke always returns null.
     */
    val nullHolder = v2_2(NullSupplier)
}
