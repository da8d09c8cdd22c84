/*
 * Continuation that completes with the resumed value or rethrows its failure, like the restricted
 * variant but carrying an explicit coroutine context.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class ReturnContinuation(
    completion: Continuation<Any?>?,
    context: CoroutineContext
) : ContinuationImpl(completion, context) {
    override fun invokeSuspend(result: Result<Any?>): Any? =
        result.getOrThrow()
}
