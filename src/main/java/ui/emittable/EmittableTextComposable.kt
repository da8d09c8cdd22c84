/*
 * Captures Text's arguments so that invoke can call Text again with the same values, passing the
 * given composer but always a changed value of 1 instead of the one it receives.
 */
package ui.emittable

import u.k_2
import x1.p_2

internal class EmittableTextComposable : Function2<k_2, Int, Unit> {
    val text: String
    val modifier : p_2
    val style : TextStyle
    val maxLines : Int

    constructor(text : String, modifier : p_2, style : TextStyle, maxLines : Int) : super() {
        this.text = text
        this.modifier = modifier
        this.style = style
        this.maxLines = maxLines
    }

    override fun invoke(composer: k_2, changed: Int) {
        Text(text, modifier, style, maxLines, composer, 1)
    }

}
