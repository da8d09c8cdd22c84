package app.manager

/** Loads the themes after sign-in (AuthenticationThemeCoroutine): the server's, then the user's. */
class ThemeManager
