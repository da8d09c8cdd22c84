package infrastructure

import infra.rest.listeners.Failure

/** Told of each REST call refused for want of authorization. */
typealias AuthorizedListener = (Failure) -> Unit
