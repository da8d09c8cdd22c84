/*
 * Writes the given maxLines value into field c of the EmittableText.
 */
package ui.emittable

internal object EmittableTextMaxLinesSetter : Function2<EmittableText, Int, Unit> {
    override fun invoke(emittableText: EmittableText, maxLines: Int) {
        emittableText.c = maxLines
    }

}
