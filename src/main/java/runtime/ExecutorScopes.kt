/*
 * Wraps an Executor in j1_2 typed d0_2; builds ArrayIterators over arrays.
 */
package runtime

import java.util.concurrent.Executor
import yd.d0_2
import yd.j1_2

fun Executor.asDispatchScope(): d0_2 =
    j1_2(this)

fun <T> iterator(array: Array<T>): ArrayIterator<T> = ArrayIterator(array)
