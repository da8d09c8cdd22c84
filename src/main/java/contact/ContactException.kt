package contact

/** The server answered with an account that can no longer be used (deleted). */
class ContactException(message: String = "contact is deleted") : Exception(message)
