package app.manager

import infrastructure.Infrastructure

class AuthenticationThemeCoroutine {
    /**
     * Theme steps run in order; the second starts only after the first one has completed.
     */
    suspend fun run() {
        val themeMgr = Infrastructure.InstanceHolder.getInstance().legacyStore
        AvailableThemesFetcher(themeMgr).fetch()
        UserThemeFetcher(themeMgr).fetch()
    }
}
