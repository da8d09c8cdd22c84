package privacy

/**
 * Masks personal data (names, numbers, message text, addresses) in what is written to the logs.
 */
object SdpCleaner {
    const val TAG = "SdpCleaner"

    /** What stands in the logs for a masked value. */
    const val MASK = "***"

    /**
     * Masks the content of each <[tag]> element of [xml]. With [withChildren] the content may hold
     * child elements, which are masked with it; otherwise only a text content is masked.
     */
    @JvmStatic
    fun maskElement(tag: String, xml: String, withChildren: Boolean): String {
        // Escaping makes a tag such as "a.b" match only literally, not as a pattern.
        val name = Regex.escape(tag)
        // Without children, [^<]* stops at the first '<', so <body><b>hi</b></body> does not match
        // and is left as it is. With children, the lazy match ends at the first closing tag of
        // that name.
        val content = if (withChildren) "[\\s\\S]*?" else "[^<]*"
        // Groups 1 and 2 hold the start tag with its attributes and the end tag, kept as they
        // were, so <body id='1'>hi</body> becomes <body id='1'>***</body>. Requiring whitespace or
        // '>' after the name stops <bodyx> from matching.
        return Regex("(<$name(?:\\s[^>]*)?>)$content(</$name>)").replace(xml) { it.groupValues[1] + MASK + it.groupValues[2] }
    }

    /** Masks the string value of each JSON member named [key] in [text]. */
    @JvmStatic
    fun maskValue(key: String, text: String): String =
        Regex("(\"${Regex.escape(key)}\"\\s*:\\s*\")(?:[^\"\\\\]|\\\\.)*(\")").replace(text) { it.groupValues[1] + MASK + it.groupValues[2] }

    /** Masks the value of each [attribute] of any element in [xml]. */
    @JvmStatic
    fun maskAttribute(attribute: String, xml: String): String =
        Regex("(\\s${Regex.escape(attribute)}=)(['\"])[^'\"]*\\2").replace(xml) { it.groupValues[1] + it.groupValues[2] + MASK + it.groupValues[2] }

    /** Masks the value of each [attribute] of the <[element]> elements of [xml]. */
    @JvmStatic
    fun maskAttribute(element: String, attribute: String, xml: String): String =
        Regex("<${Regex.escape(element)}(?:\\s[^>]*)?>").replace(xml) { maskAttribute(attribute, it.value) }

    /** Hides a whole value: empty for none, else the mask. */
    @JvmStatic
    fun clean(value: String?): String = if (value.isNullOrEmpty()) "" else MASK

    /** The JID without its resource. */
    @JvmStatic
    fun getBareJid(jid: String): String = jid.substringBefore('/')

    /** The bare JID, trimmed and in lower case, as contacts are matched by it. */
    @JvmStatic
    fun normalize(jid: String): String = getBareJid(jid.trim()).lowercase()
}
