/*
 * Contract exposing an account's JID, optional display name, presence and group flag.
 */
package model

import app.room2.Room
import app.rest.text.StringResolver

interface Account : StringResolver {
    fun getJid(): String
    fun getDisplayName(): String?
    fun getPresence(): Room
    fun isGroup(): Boolean
}
