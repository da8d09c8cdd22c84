package ui.emittable

import pe.p0_2
import u.k_2
import u.y2_2
import x1.p_2
import x1.q_2

// Emits an EmittableText node and keeps its properties in sync on recomposition.
fun Text(
    text: String,
    modifier: p_2, style : TextStyle, maxLines : Int, composer: k_2, changed: Int,
) {
    var lines = maxLines
    val composerImpl = composer.g(-192911377)
    // skip when none of the arguments changed
    if ((((if (composerImpl.x(text)) 4 else 2) or changed or (if (composerImpl.x(modifier)) 32 else 16) or (if (composerImpl.x(style)) 256 else 128) or (if (composerImpl.x(maxLines)) 2048 else 1024)) and 0x493) == 1170 && composerImpl.i()) {
        composerImpl.m()
    } else {
        composerImpl.f0()
        // Bit 1 set with no default pass pending skips the defaults pass; otherwise lines takes the
        // maxLines argument.
        if ((changed and 1) != 0 && !composerImpl.S()) {
            composerImpl.m()
        } else {
            // Whenever this branch runs, lines take the caller's maxLines argument.
            lines = maxLines
        }
        composerImpl.M()
        val widgetFactory = EmittableTextFactory
        composerImpl.c(-1115894518)
        composerImpl.c(1886828752)
        // The applier must be an x1.b_2; any other applier ends in a thrown exception before a
        // node is emitted.
        if (composerImpl.a !is x1.b_2) {
            p0_2.a()
            throw NullPointerException()
        }
        composerImpl.k()
        // On first insertion the node is created through the factory; later passes reuse the
        // existing node.
        if (composerImpl.L) {
            composerImpl.o(q_2(widgetFactory))
        } else {
            composerImpl.p()
        }
        y2_2.b(text, EmittableTextTextSetter, composerImpl)
        y2_2.b(modifier, EmittableTextModifierSetter, composerImpl)
        y2_2.b(style, EmittableTextStyleSetter, composerImpl)
        // maxLines is an Int, so it is compared with the remembered value instead of going through
        // y2_2.b.
        if (composerImpl.L || composerImpl.d() != lines) {
            composerImpl.r(lines)
            composerImpl.b(lines, EmittableTextMaxLinesSetter)
        }
        composerImpl.L(true)
        composerImpl.L(false)
        composerImpl.L(false)
    }
    // A null scope means nothing can restart this call, so no restart lambda is stored.
    val scope = composerImpl.N()
    if (scope != null) {
        scope.d = EmittableTextComposable(text, modifier, style, lines)
    }
}
