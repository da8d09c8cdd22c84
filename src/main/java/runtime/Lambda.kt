/*
 * Serializable function base with a fixed arity; toString delegates to
 * Reflection.renderLambdaToString.
 */
package runtime

import java.io.Serializable

public abstract class Lambda<out R>(override val arity: Int) : ArityFunction<R>, Serializable {
    override fun toString(): String = Reflection.renderLambdaToString(this)
}
