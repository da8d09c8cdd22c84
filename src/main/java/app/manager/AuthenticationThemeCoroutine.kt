package app.manager

import infrastructure.Infrastructure
import kotlinx.coroutines.coroutineScope

class AuthenticationThemeCoroutine {
    /**
     * Theme steps run in order; the second starts only after the first one's scope has completed.
     */
    suspend fun run() {
        val step1 = ThemeLoadStepOne(Infrastructure.getInstance().themeMgr)
        coroutineScope(step1)
        val step2 = ThemeLoadStepTwo(Infrastructure.getInstance().themeMgr)
        coroutineScope(step2)
    }
}
