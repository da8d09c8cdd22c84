/*
 * Stores the given style in the EmittableText's b_4 field.
 */
package ui.emittable

internal object EmittableTextStyleSetter : Function2<EmittableText, TextStyle, Unit> {
    override fun invoke(emittableText: EmittableText, style: TextStyle) {
        emittableText.b_4 = style
    }
}
