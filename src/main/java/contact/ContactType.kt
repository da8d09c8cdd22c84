package contact

/** Where a contact comes from. */
enum class ContactType { USER, OFFICE, OFFICE365, OFFICE365_CONTACT, PERSONAL_DIRECTORY, LOCAL }
