/*
 * Stores each reported list under the one shared key, replacing the previous list.
 */
package app.semantics

class SemanticsConfiguration : SemanticsListener {
    val values: MutableMap<SemanticsKey<*>, Any?> = mutableMapOf()
    override fun onChanged(value: List<Any?>) {
        values[SemanticsKeys.key] = value
    }
}
