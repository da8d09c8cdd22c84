/*
 * Restricted continuation whose invokeSuspend just returns the resumed value, or rethrows the
 * failure that the result carries.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.RestrictedContinuationImpl

internal class RestrictedReturnContinuation(
        completion: Continuation<Any?>?
) : RestrictedContinuationImpl(completion) {
    override fun invokeSuspend(result: Result<Any?>): Any? =
        result.getOrThrow()
}
