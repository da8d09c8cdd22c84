/*
 * Holds a modifier on top of the inherited node, and its copy method a() builds a new instance
 * that carries the modifier and the fields a, b_4 and c, leaving the receiver unchanged.
 */
package ui.emittable

import x1.h
import x1.n_2
import x1.p_2

class EmittableText : n_2() {
    var modifier: p_2 = p_2.a_2.a

    override fun a(): h = EmittableText().also {
        it.modifier = modifier
        it.a = a
        it.b_4 = b_4
        it.c = c
    }

    override fun b(modifier: p_2) {
        this.modifier = modifier
    }

    override fun c(): p_2 = modifier

    override fun toString(): String {
        return "EmittableText($a, style=$b_4, modifier=$modifier, maxLines=$c)"
    }

}
