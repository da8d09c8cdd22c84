package app.url

import okio.Buffer
import strings.parseHexDigit

object UrlEncoder {
    /**
     * Percent-encodes [s] between [start] and [end] as UTF-8. Control characters, DEL,
     * characters in [unsafeChars] and, unless [allowNonAscii] is set, non-ASCII characters
     * are escaped.
     *
     * @param encodePercent if true, a `%` is kept and tab, line feed, form feed and
     *     carriage return are dropped; if false, a `%` is escaped.
     * @param checkPercentEscape if true, a kept `%` must start a `%XY` escape of two
     *     hexadecimal digits, else it is escaped.
     * @param plusIsSpace if true, a `+` is escaped as `%2B` unless [encodePercent] is set.
     * @param allowNonAscii if true, non-ASCII characters are kept as they are.
     */
    fun encode(
        s: String,
        start: Int = 0,
        end: Int = s.length,
        unsafeChars: String,
        encodePercent: Boolean = false,
        checkPercentEscape: Boolean = false,
        plusIsSpace: Boolean = false,
        allowNonAscii: Boolean = false
    ): String {
        return encodeImpl(
            s = s,
            start = start,
            end = end,
             unsafeChars = unsafeChars,
            encodePercent = encodePercent,
            checkPercentEscape = checkPercentEscape,
            plusIsSpace = plusIsSpace,
            allowNonAscii = allowNonAscii
        )
    }

    /**
     * Only the first character that needs escaping allocates a Buffer; otherwise the range comes
     * back as a plain substring.
     */
    fun encodeImpl(
        s: String,
        start: Int = 0,
        end: Int = s.length,
        unsafeChars: String,
        encodePercent: Boolean = false,
        checkPercentEscape: Boolean = false,
        plusIsSpace: Boolean,
        allowNonAscii: Boolean = false
    ): String {
        var i = start
        while (i < end) {
            val c = s.codePointAt(i)
            // Every character the slow path would change must enter it here, because one missed
            // here is returned unchanged. A '+' enters even when it is kept.
            if ((c < 0x20 ||
                        c == 0x7f ||
                        c >= 0x80 && !allowNonAscii ||
                        unsafeChars.indexOf(c.toChar()) != -1 ||
                        c == '%'.code && (!encodePercent || checkPercentEscape && !isPercentEscape(
                    i,
                    end,
                    s
                ))
                        || c == '+'.code && plusIsSpace)
            ) {
                // Slow path: the character at i requires encoding!
                val out = Buffer()
                // Characters before i needed no change, so they are copied as they are.
                out.writeUtf8(
                    string = s,
                    beginIndex = start,
                    endIndex = i
                )

                var utf8Buffer: Buffer? = null
                while (i < end) {
                    val codePoint = s.codePointAt(i)
                    if (encodePercent && (codePoint == '\t'.code || codePoint == '\n'.code ||
                                codePoint == 0x0c || codePoint == '\r'.code)
                    ) {
                        // Skip this character.
                    } else if (codePoint == ' '.code && unsafeChars === " !\"#$&'()+,/:;<=>?@[\\]^`{|}~") {
                        // A space becomes '+' for this particular unsafe character set.
                        out.writeUtf8("+")
                    } else if (codePoint == '+'.code && plusIsSpace) {
                        // '+' stays as it is when encodePercent is set, else it is escaped.
                        out.writeUtf8(if (encodePercent) "+" else "%2B")
                    } else if (codePoint < 0x20 ||
                        codePoint == 0x7f ||
                        codePoint >= 0x80 && !allowNonAscii ||
                        unsafeChars.indexOf(codePoint.toChar()) != -1 ||
                        codePoint == '%'.code && (!encodePercent || checkPercentEscape && !isPercentEscape(
                                i,
                                end,
                                s
                            ))
                    ) {
                        // Percent encode this character.

                        if (utf8Buffer == null) {
                            utf8Buffer = Buffer()
                        }
                        // Escaping works on UTF-8 bytes: é (U+00E9) becomes C3 A9, written as
                        // %C3%A9.
                        utf8Buffer.writeUtf8CodePoint(codePoint)
                        while (!utf8Buffer.exhausted()) {
                            val b = utf8Buffer.readByte().toInt()
                            out.writeByte('%'.code)
                            // Bytes are signed, so masking with 0xff first keeps the high nibble
                            // in 0..15. For example, 0xC3 read as -61 gives 12, which is 'C'.
                            out.writeByte(HEX_DIGITS[b and 0xff shr 4 and 0xf].code)
                            out.writeByte(HEX_DIGITS[b and 0xf].code)
                        }
                    } else {
                        out.writeUtf8CodePoint(codePoint)
                    }
                    // A supplementary code point spans two chars; advancing by charCount keeps a
                    // surrogate pair together.
                    i += Character.charCount(codePoint)
                }
                return out.readUtf8()
            }
            i += Character.charCount(c)
        }

        // Fast path: no characters in [start..end) required encoding.
        return s.substring(startIndex = start, endIndex = end)
    }

    /**
     * i + 2 < end keeps both digits inside the range; "%2F" at i = 0 with end = 3 qualifies.
     */
    fun isPercentEscape(i: Int, end: Int, s: String): Boolean {
        // Valid percent escapes are `%` followed by two hexadecimal digits.
        return (i + 2 < end && s[i] == '%' && (parseHexDigit(
            s[i + 1]
        ) != -1) && (parseHexDigit(s[i + 2]) != -1))
    }

    /**
     * Decodes percent encoded byte sequences into UTF-8 code points.
     */
    fun decode(
        s: String,
        start: Int = 0,
        end: Int = s.length,
        plusIsSpace: Boolean = false
    ): String {
        var i = start
        while (i < end) {
            // A '+' enters the slow path even when plusIsSpace is false, and is then copied back
            // unchanged.
            when (s[i]) {
                '%', '+' -> {
                    // Slow path: the character at i requires decoding!
                    val out = Buffer()
                    out.writeUtf8(s, start, i)

                    while (i < end) {
                        val codePoint = s.codePointAt(i)
                        // A '%' without two hex digits before end is kept literally, as in "%G1"
                        // or a trailing "%".
                        if (codePoint == '%'.code && i + 2 < end) {
                            val d1 = parseHexDigit(s[i + 1])
                            val d2 = parseHexDigit(s[i + 2])
                            if (d1 != -1 && d2 != -1) {
                                // Each escape yields one byte; %C3%A9 becomes é only when readUtf8
                                // decodes the whole buffer.
                                out.writeByte((d1 shl 4) + d2)
                                i += 2 // We'll increment past the other two characters below.
                                i += Character.charCount(codePoint)
                                continue
                            }
                        } else if (codePoint == '+'.code && plusIsSpace) {
                            out.writeByte(' '.code)
                            i++
                            continue
                        }
                        out.writeUtf8CodePoint(codePoint)
                        i += Character.charCount(codePoint)
                    }
                    return out.readUtf8()
                }

                else -> i++
            }
        }

        // Fast path: no characters in [start..end) required decoding.
        return s.substring(startIndex = start, endIndex = end)
    }

    /**
     * Uppercase digits, so escapes read like %2B rather than %2b.
     */
    val HEX_DIGITS = charArrayOf('0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F')
}
