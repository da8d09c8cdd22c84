/*
 * Supplies a new, empty EmittableText each time it is invoked.
 */
package ui.emittable

internal object EmittableTextFactory: Function0<EmittableText> {
    override fun invoke() = EmittableText()
}
