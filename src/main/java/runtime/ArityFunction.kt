/*
 * Function type that also reports how many parameters it takes.
 */
package runtime

public interface ArityFunction<out R> : Function<R> {
    val arity: Int
}
