/*
 * Each constant fixes the show, status and priority sent for it. MANUAL_AWAY and XA share "xa" and
 * differ only by MANUAL_AWAY's "away" text, while OFFLINE, SUBSCRIBE and UNSUBSCRIBED carry
 * priority 0.
 */
package contact

/**
 * A contact's presence, with the XMPP show value, status text and priority that announce it
 * ([show] null: plain available).
 */
enum class PresenceStatus(val show: String?, val status: String?, val priority: Int) {
    ONLINE(null, null, 5),
    AWAY("away", null, 5),
    MANUAL_AWAY("xa", "away", 5),
    XA("xa", null, 5),
    DND("dnd", null, 5),
    OFFLINE(null, null, 0),
    SUBSCRIBE(null, null, 0),
    UNSUBSCRIBED(null, null, 0);

    val isDnd: Boolean
        get() = this == DND
}
