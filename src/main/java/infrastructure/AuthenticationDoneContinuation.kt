/*
 * Finishes a login attempt. On success it stores a renewed token, schedules token renewal and
 * hooks the settings callbacks. If the connection is not yet running, it also starts media,
 * telephony, company, feature and TV-device setup before connecting XMPP on the IO dispatcher. A
 * required second factor disconnects and returns an error instead. A failed login sets the state
 * to disconnected, may clear the stored token, environment or user identity depending on the error
 * code, and is handed to Infrastructure.handleAuthError. The XMPP branch returns its own result
 * directly, so its failures skip that handling.
 */
package infrastructure

import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.torvitec.infra.manager.RenewTokenWorker
import app.telephony.InitializeWebRTCSettingsCall
import infra.rest.listeners.Failure
import infra.rest.listeners.RainbowResult
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import login.LoginResult
import login.MfaType
import app.routing.MediaPillarCheck
import contact.ErrorFactory
import config.BuildConfig
import logging.Logger

class AuthenticationDoneContinuation(
    private val infrastructure: Infrastructure,
    private val authResult: RainbowResult<LoginResult>,
) {
    suspend fun run(): RainbowResult<Unit> {
        val contextHelper: ServiceContainer = infrastructure.platformServices
        // Read before the result is handled, so the comparison with the connection's token and the
        // failure branch see the value stored before this login.
        val previousToken: String? = contextHelper.configStore.token
        val userLogin: String? = contextHelper.configStore.userName
        val mapped: RainbowResult<Unit> = if (authResult.isSuccess) {
            val loginResult = authResult.value!!

            // These returns leave run directly, so no token clearing or handleAuthError happens;
            // the code only tells the ALWAYS type apart from the others.
            if (loginResult.isMfaRequired) {
                Logger.debug("Infrastructure", "Multi Factor Authentication required")
                infrastructure.connection.setState(ConnectionState.DISCONNECTED)
                if (loginResult.mfaType == MfaType.ALWAYS) {
                    return ErrorFactory.create("onMFARequired", 418001)
                } else {
                    return ErrorFactory.create("onMFARequired", 418002)
                }
            }

            Logger.debug("Infrastructure", "Authentication Success")
            // The token is rewritten only when one was already stored and differs; a first login
            // with no stored token leaves the store untouched here.
            if (!previousToken.isNullOrEmpty() && previousToken != infrastructure.connection.accessToken) {
                Logger.notice("Infrastructure", "Token has been renewed")
                contextHelper.configStore.token = infrastructure.connection.accessToken
            }
            contextHelper.configStore.loginRequired = false

            // tokenExpirationTime is used as an absolute time in milliseconds: with expiry ten
            // minutes after now, the worker runs after five minutes. REPLACE drops any renewal
            // still queued under the same unique name.
            val tokenExpirationDate = BuildConfig.tokenExpirationTime
            val now = System.currentTimeMillis()
            Logger.notice("Infrastructure", "New authentication done for user : $userLogin")
            // Renew the token halfway to its expiration
            val renewTokenWorkRequest = OneTimeWorkRequest.Builder(
                RenewTokenWorker::class.java
            ).setInitialDelay((tokenExpirationDate - now) / 2, TimeUnit.MILLISECONDS).build()
            val workManager = WorkManager.getInstance(Infrastructure.appContext)
            workManager.enqueueUniqueWork(
                "RenewTokenWorker",
                ExistingWorkPolicy.REPLACE,
                renewTokenWorkRequest
            )

            // Relays settings success or failure back through the connection's notify methods,
            // passing this infrastructure.
            infrastructure.connection.onSettingsUpdated(
                object : SettingsCallback {
                    override fun onSettingsUpdated() {
                        infrastructure.connection.notifySettingsUpdated(infrastructure)
                    }

                    override fun onSettingsError(error: Failure?) {
                        infrastructure.connection.notifySettingsUpdateError(infrastructure, error)
                    }
                }
            )

            // Setup runs only on a connection that is not already running; otherwise success is
            // returned without reconnecting.
            if (!infrastructure.connection.state.isRunning()) {
                val routingMgr = infrastructure.routingMgr
                // Both checks are launched as separate coroutines on the services scope and are
                // not awaited before the XMPP connect.
                Infrastructure.InstanceHolder.getInstance().services.launch {
                    MediaPillarCheck(routingMgr).run()
                }
                val telephonyMgr = infrastructure.telephonyMgr
                Infrastructure.InstanceHolder.getInstance().services.launch {
                    InitializeWebRTCSettingsCall(telephonyMgr)()
                }

                val companyInfoManager = infrastructure.companyMgr
                companyInfoManager.refreshMyCompanyInfo()
                val capabilitiesMgr = infrastructure.capabilities
                capabilitiesMgr.refreshUserFeatures()
                capabilitiesMgr.getCompanyFeatures()
                val fetchAllTvDevicesMgr = infrastructure.tvDevicesMgr
                fetchAllTvDevicesMgr.fetchAllTvDevices()

                return withContext(Dispatchers.IO) {
                    ConnectXmppContinuation(infrastructure).run()
                }
            } else {
                RainbowResult.success(Unit)
            }
        } else {
            RainbowResult.failure(authResult.error as Failure)
        }

        val error = mapped.error
        if (error != null) {
            Logger.warn("Infrastructure", "Authentication Failure")
            infrastructure.connection.setState(ConnectionState.DISCONNECTED)
            if (!previousToken.isNullOrEmpty()
                && error.code == 401202 || error.code == 401210
            ) {
                Logger.notice("Infrastructure", "Token has expired => clear it")
                contextHelper.configStore.token = null
            }
            val errorCode = error.code
            // For these five codes the stored environment is reset; the two 4015xx codes also drop
            // user id and company and force a fresh login.
            if (errorCode == 401520 || errorCode == 401521 || errorCode == 401522 ||
                errorCode == 401500 || errorCode == 401501
            ) {
                Logger.notice(
                    "Infrastructure",
                    "User or company deactivated = > reset used environment"
                )
                contextHelper.configStore.environment = null
                if (error.code == 401500 || error.code == 401501) {
                    contextHelper.configStore.userId = null
                    contextHelper.configStore.userCompany = null
                    contextHelper.configStore.loginRequired = true
                }
            }
            // Runs for every login failure, after the stored settings have been adjusted.
            Infrastructure.handleAuthError(infrastructure, error)
        }

        return mapped
    }
}
