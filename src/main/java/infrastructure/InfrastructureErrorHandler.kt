package infrastructure

/** What the start-up load of the database reports to: the root, whose ready latch it releases. */
class InfrastructureErrorHandler(val infrastructure: Infrastructure)
