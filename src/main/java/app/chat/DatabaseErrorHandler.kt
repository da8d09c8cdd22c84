package app.chat

/** The root's name for the handler of a failed contact load. */
typealias DatabaseErrorHandler = ContactsLoadErrorHandler
