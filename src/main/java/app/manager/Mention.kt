package app.manager

data class Mention(val jid: String, val start: Int, val length: Int) {

    // contactId and name are always null for a mention
    override fun toString(): String =
        "Mention(jid=$jid, contactId=null, start=$start, length=$length, name=null)"

    /**
     * Example: jid hash 1, start 2, length 3 gives ((961+2)*31+3)*31 = 925536.
     */
    override fun hashCode(): Int = ((jid.hashCode() * 961 + start) * 31 + length) * 31
}
