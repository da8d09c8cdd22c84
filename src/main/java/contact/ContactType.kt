package contact

/** Where a contact comes from. */
enum class ContactType { USER, OFFICE, PERSONAL_DIRECTORY, LOCAL }
