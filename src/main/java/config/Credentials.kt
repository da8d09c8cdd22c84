package config

/** A user name and its password: the application's (id, secret) or the user's (login, password). */
data class Credentials(val username: String, val password: String?)
