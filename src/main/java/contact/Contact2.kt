/*
 * Contact implements it; its id and jid are the values Contact.uniqueId falls back on.
 */
package contact

/** A person the SDK knows of: a user of the server, a directory entry or a phone book contact. */
interface Contact2 {
    val id: String?
    val jid: String?

    /** The name to show, or [default] when the contact has none. */
    fun getDisplayName(default: String?): String?
}
