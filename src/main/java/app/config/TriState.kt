/*
 * A boolean setting that may also not be known yet.
 */
package app.config

enum class TriState { TRUE, FALSE, UNKNOWN }
