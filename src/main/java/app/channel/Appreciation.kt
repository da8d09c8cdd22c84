/*
 * Fixed set of six reaction values for channel items, NONE included.
 */
package app.channel

/**
 * Reaction a user gives to a channel item; the lower-case names are the wire values.
 */
enum class Appreciation {
    NONE,
    DOUBT,
    HAPPY,
    FANTASTIC,
    APPLAUSE,
    LIKE
}
