/*
 * Replaces the EmittableText's modifier property with the given modifier.
 */
package ui.emittable

import x1.p_2

internal object EmittableTextModifierSetter : Function2<EmittableText, p_2, Unit> {
    override fun invoke(emittableText: EmittableText, modifier: p_2) {
        emittableText.modifier = modifier
    }
}
