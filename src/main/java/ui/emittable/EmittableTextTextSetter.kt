/*
 * Stores the given text string in the EmittableText's field a.
 */
package ui.emittable

internal object EmittableTextTextSetter : Function2<EmittableText, String, Unit> {
    override fun invoke(emittableText: EmittableText, text: String) {
        emittableText.a = text
    }
}
