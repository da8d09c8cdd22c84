package infrastructure

/**
 * Registered with the webinar manager to hear of webinar changes; it declares no callback of its
 * own, the manager only walks the registered listeners.
 */
interface WebinarListener
