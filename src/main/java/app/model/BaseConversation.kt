package app.model

/** The app's name for a conversation. */
typealias BaseConversation = app.manager.Conversation
