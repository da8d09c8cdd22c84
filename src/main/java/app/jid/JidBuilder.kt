package app.jid

/**
 * Builds a bare JID string from its local part and domain.
 */
object JidBuilder {
    /** "local@domain", or the local part alone when there is no domain. */
    fun build(domain: String?, local: String): String? = if (domain.isNullOrEmpty()) local else "$local@$domain"
}
