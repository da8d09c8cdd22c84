@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.RestrictedContinuationImpl

/**
 * Runs block once with the receiver, under a restricted continuation that carries no context of
 * its own.
 */
internal class RestrictedSuspendLambda(
        completion: Continuation<Any?>,
        private val receiver: Continuation<Any?>,
        private val block: Function2<Any?, Continuation<Any?>, Any?>
) : RestrictedContinuationImpl(completion) {
    /**
     * 0 means not started, 1 means block ran and may have suspended, 2 means finished.
     */
    private var label = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
            return when (label) {
                0 -> {
                    label = 1
                    result.getOrThrow() // rethrows if resumed with a failure
                    // If block suspends, its later resume re-enters here with label 1.
                    return block(receiver, this) // pass the receiver and this continuation to the block
                }
                1 -> {
                    label = 2 // invokeSuspend was already called once
                    return result.getOrThrow() // and this is its result
                }
                else -> throw IllegalStateException("This coroutine had already completed")
            }
        }
}
