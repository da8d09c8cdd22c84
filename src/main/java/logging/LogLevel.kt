/*
 * Logger.initialize passes a constant's name to the logging provider as the level, so the names
 * must match the provider's level names.
 */
package logging

/** Levels of the project logger, lowest first; each maps to the tinylog level of the same name. */
enum class LogLevel {
    TRACE, DEBUG, INFO, WARN, ERROR
}
