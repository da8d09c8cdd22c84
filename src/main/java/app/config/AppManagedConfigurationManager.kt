/*
 * Pulls the app's managed configuration restrictions from the Android RestrictionsManager and
 * copies them into MyConfiguration. updateValues first snapshots the restriction bundle into
 * applicationRestrictions, and every getRestriction, getPubKey and getPubKeyPre call reads that
 * snapshot, so they depend on updateValues having run. Each setting is compared with its current
 * MyConfiguration value, and only differing ones are logged and written through setMdmParameter
 * under a PREF_ key, with a fixed fallback when the restriction is absent.
 * MyConfiguration.initialized decides whether the plain or the Pre-suffixed keys feed the bot,
 * secret, user, key and connect-window settings. Any change resets the cached group state and last
 * value.
 */
package app.config

import android.annotation.TargetApi
import android.content.Context
import android.content.ContextWrapper
import android.content.RestrictionsManager
import android.os.Bundle

/**
 * App managed configuration.
 */
class AppManagedConfigurationManager @TargetApi(18)
/**
 * Needs a non-null context: the init block dereferences it with !!, so passing null throws
 * NullPointerException while the object is built.
 */
constructor(context: ContextWrapper?) {

    /**
     * Fetched once at construction; each updateValues call asks it again for a fresh restriction
     * bundle.
     */
    private val restrictionsManager: RestrictionsManager

    /**
     * Reading this before the first updateValues throws UninitializedPropertyAccessException, so
     * getRestriction and both key getters may only run after that call.
     */
    private lateinit var applicationRestrictions: Bundle

    init {
        restrictionsManager = context!!.getSystemService(Context.RESTRICTIONS_SERVICE) as RestrictionsManager
    }

    /**
     * Returns the string stored under restrictionName in the last snapshot, or null when the key
     * is missing or holds a non-string value; callers supply their own fallback with the elvis
     * operator.
     */
    @TargetApi(18)
    fun getRestriction(restrictionName: String): String? {
        var val1: String?
        val1 = applicationRestrictions.getString(restrictionName)

        return val1
    }

    /**
     * Joins the parts pubKey1 to pubKey4 in that order, treating each missing part as empty; for
     * example "AB", missing, "CD", missing gives "ABCD".
     */
    @TargetApi(18)
    fun getPubKey(): String {
        val k1 = getRestriction("pubKey1") ?: ""
        val k2 = getRestriction("pubKey2") ?: ""
        val k3 = getRestriction("pubKey3") ?: ""
        val k4 = getRestriction("pubKey4") ?: ""
        return k1 + k2 + k3 + k4
    }

    /**
     * Same four-part join as getPubKey but over the Pre-suffixed keys; updateValues uses it
     * instead of getPubKey once MyConfiguration is initialized.
     */
    @TargetApi(18)
    fun getPubKeyPre(): String {
        val k1 = getRestriction("pubKey1Pre") ?: ""
        val k2 = getRestriction("pubKey2Pre") ?: ""
        val k3 = getRestriction("pubKey3Pre") ?: ""
        val k4 = getRestriction("pubKey4Pre") ?: ""
        return k1 + k2 + k3 + k4
    }


    /**
     * @return true if config has changed or no restrictions are set
     */
    @TargetApi(18)
    @Synchronized
    fun updateValues(): Boolean {
        // Starts false and only ever flips to true, so one differing setting is enough for the
        // method to report a change.
        var changed = false
        // Snapshot the restrictions first; every getRestriction call below reads this bundle, so
        // it must be assigned before any lookup. The platform answers null when none are set.
        applicationRestrictions = restrictionsManager.applicationRestrictions ?: Bundle()

        // With no restrictions at all the method reports a change but writes nothing into
        // MyConfiguration; the resets after this branch still apply.
        if (applicationRestrictions.isEmpty()) {
            changed = true
        }
        else {
            // Pattern for every setting below: read the restriction with a fixed fallback, compare
            // it with the current MyConfiguration value, and on a difference log it and store it
            // via setMdmParameter. An absent appId therefore becomes the literal
            // restrictionValueNotFound, which is compared and stored like any other value.
            val appIdValue = getRestriction("appId") ?: "restrictionValueNotFound"

            if (MyConfiguration.appId != appIdValue) {
                changed = true
                AppManagedConfigurationManager.logValueChanged("appId", MyConfiguration.appId, getRestriction("appId") ?: "restrictionValueNotFound")
                MyConfiguration.setMdmParameter("PREF_APPID", getRestriction("appId") ?: "restrictionValueNotFound")
            }

            val secretValue = getRestriction("appSecret") ?: "restrictionValueNotFound"
            if (MyConfiguration.appSecret != secretValue) {
                changed = true
                AppManagedConfigurationManager.logValueChanged("appSecret", MyConfiguration.appSecret, getRestriction("appSecret") ?: "restrictionValueNotFound")
                MyConfiguration.setMdmParameter("PREF_APPSECRET", getRestriction("appSecret") ?: "restrictionValueNotFound")
            }

            // The demo credentials fall back to an empty string rather than the not-found marker,
            // so a missing demoLogin matches an empty stored value and causes no change.
            val demoLoginValue = getRestriction("demoLogin") ?: ""
            if (MyConfiguration.demoLogin != demoLoginValue) {
                changed = true
                AppManagedConfigurationManager.logValueChanged("demoLogin", MyConfiguration.demoLogin, getRestriction("demoLogin") ?: "")
                MyConfiguration.setMdmParameter("PREF_DEMOLOGIN", getRestriction("demoLogin") ?: "")
            }
            val demoPassValue = getRestriction("demoPass") ?: ""

            if (MyConfiguration.demoPass != demoPassValue) {
                changed = true
                AppManagedConfigurationManager.logValueChanged("demoPass", MyConfiguration.demoPass, getRestriction("botName") ?: "restrictionValueNotFound")
                MyConfiguration.setMdmParameter("PREF_DEMOPASS", getRestriction("demoPass") ?: "")
            }

            // When pinPre is absent the fallback 7429 is compared and stored, so a stored prefix
            // of 7429 stays as it is while any other stored prefix is replaced by it.
            val pinPreValue = getRestriction("pinPre") ?: "7429"

            if (MyConfiguration.pinPrefix != pinPreValue) {
                changed = true
                AppManagedConfigurationManager.logValueChanged("pinPre", MyConfiguration.pinPrefix, getRestriction("pinPre") ?: "7429")
                MyConfiguration.setMdmParameter("PREF_PINPRE", getRestriction("pinPre") ?: "7429")
            }

            // The domain is compared against domainNameWithAppCheck, and a difference is written
            // to PREF_DOMAINNAME.
            val domainNameValue = getRestriction("domainName") ?: "restrictionValueNotFound"
            if (MyConfiguration.domainNameWithAppCheck != domainNameValue) {
                changed = true
                AppManagedConfigurationManager.logValueChanged("domainName", MyConfiguration.domainNameWithAppCheck, getRestriction("domainName") ?: "restrictionValueNotFound")
                MyConfiguration.setMdmParameter("PREF_DOMAINNAME", getRestriction("domainName") ?: "restrictionValueNotFound")
            }
            // Runs on every pass that has restrictions, whether or not the domain differed, and
            // does not touch changed; the host preference is rewritten from domainNameWithAppCheck
            // each time.
            MyConfiguration.setMdmParameter("PREF_RBHOST", MyConfiguration.domainNameWithAppCheck)
            // rbHost is read after that write; when it is neither of the two listed host names,
            // PREF_RBHOST is overwritten with the first one.
            if (MyConfiguration.rbHost != "openrainbow.com" && MyConfiguration.rbHost != "openrainbow.net") {
                MyConfiguration.setMdmParameter("PREF_RBHOST", "openrainbow.com")
            }

            // Before MyConfiguration is initialized the plain keys are read; afterwards the same
            // PREF_ targets are fed from the Pre-suffixed keys, so a single pass never mixes the
            // two key sets.
            if (!MyConfiguration.initialized) {
                val botNameValue = getRestriction("botName") ?: "restrictionValueNotFound"
                if (!MyConfiguration.botName.equals(botNameValue)) {
                    changed = true
                    AppManagedConfigurationManager.logValueChanged("botName", MyConfiguration.botName, getRestriction("botName") ?: "restrictionValueNotFound")
                    MyConfiguration.setMdmParameter("PREF_BOTNAME", getRestriction("botName") ?: "restrictionValueNotFound")
                }
                val botNameListValue = getRestriction("botNameList") ?: "restrictionValueNotFound"
                if (!MyConfiguration.botNameList.equals(botNameListValue)) {
                    changed = true
                    AppManagedConfigurationManager.logValueChanged("botNameList", MyConfiguration.botNameList, getRestriction("botNameList") ?: "restrictionValueNotFound")
                    MyConfiguration.setMdmParameter("PREF_BOTNAMELIST", getRestriction("botNameList")?: "restrictionValueNotFound")
                }
                val adminBotNameValue = getRestriction("adminBotName") ?: "restrictionValueNotFound"
                if (!MyConfiguration.adminBotName.equals(adminBotNameValue)) {
                    changed = true
                    AppManagedConfigurationManager.logValueChanged("adminBotName", MyConfiguration.adminBotName, getRestriction("adminBotName") ?: "restrictionValueNotFound")
                    MyConfiguration.setMdmParameter("PREF_ADMINBOTNAME", getRestriction("adminBotName") ?: "restrictionValueNotFound")
                }
                val secret1Value = getRestriction("secret1") ?: "restrictionValueNotFound"

                if (MyConfiguration.secret1 != secret1Value) {
                    changed = true
                    AppManagedConfigurationManager.logValueChanged("secret1", MyConfiguration.secret1, getRestriction("secret1") ?: "restrictionValueNotFound")
                    MyConfiguration.setMdmParameter("PREF_SECRET1", getRestriction("secret1") ?: "restrictionValueNotFound")
                }
                val secret2Value = getRestriction("secret2") ?: "restrictionValueNotFound"

                if (MyConfiguration.secret2 != secret2Value) {
                    changed = true
                    AppManagedConfigurationManager.logValueChanged("secret2", MyConfiguration.secret2, getRestriction("secret2") ?: "restrictionValueNotFound")
                    MyConfiguration.setMdmParameter("PREF_SECRET2", getRestriction("secret2") ?: "restrictionValueNotFound")
                }
                val userIdValue = getRestriction("userId") ?: "restrictionValueNotFound"
                if (MyConfiguration.userId != userIdValue) {
                    changed = true
                    AppManagedConfigurationManager.logValueChanged("userId", MyConfiguration.userId, getRestriction("userId") ?: "restrictionValueNotFound")
                    MyConfiguration.setMdmParameter("PREF_USERID", getRestriction("userId") ?: "restrictionValueNotFound")
                }

                // The key is compared as the joined string, so a difference in any one of the four
                // parts rewrites PREF_PUBKEY as a whole.
                val pubKeyValue = getPubKey()
                if (MyConfiguration.pubKey != pubKeyValue) {
                    changed = true
                    AppManagedConfigurationManager.logValueChanged("pubKey", MyConfiguration.pubKey, getPubKey())
                    MyConfiguration.setMdmParameter("PREF_PUBKEY", getPubKey())
                }
                // Missing connect-window settings fall back to "07:30 20:00" and "120"; with
                // windowConnectTime absent and a stored "08:00 18:00", the fallback differs,
                // changed becomes true and the fallback is stored.
                val wCTValue = getRestriction("windowConnectTime") ?: "07:30 20:00"
                if (MyConfiguration.windowConnectTime != wCTValue) {
                    changed = true
                    AppManagedConfigurationManager.logValueChanged("windowConnectTime", MyConfiguration.windowConnectTime, getRestriction("windowConnectTime") ?: "07:30 20:00")
                    MyConfiguration.setMdmParameter("PREF_WINDOWCONNECTTIME", getRestriction("windowConnectTime") ?: "07:30 20:00")
                }
                val wCDValue = getRestriction("windowConnectDuration") ?: "120"
                if (MyConfiguration.windowConnectDuration != wCDValue) {
                    changed = true
                    AppManagedConfigurationManager.logValueChanged("windowConnectDuration", MyConfiguration.windowConnectDuration, getRestriction("windowConnectDuration") ?: "120")
                    MyConfiguration.setMdmParameter("PREF_WINDOWCONNECTDURATION", getRestriction("windowConnectDuration") ?: "120")
                }
            } else {
                // Mirrors the branch above over the Pre keys with the same fallbacks and PREF_
                // targets, so which key set applies depends only on MyConfiguration.initialized at
                // the time of the call.
                val botNameValue = getRestriction("botNamePre") ?: "restrictionValueNotFound"
                if (!MyConfiguration.botName.equals(botNameValue)) {
                    changed = true
                    AppManagedConfigurationManager.logValueChanged("botNamePre", MyConfiguration.botName, getRestriction("botNamePre") ?: "restrictionValueNotFound")
                    MyConfiguration.setMdmParameter("PREF_BOTNAME", getRestriction("botNamePre") ?: "restrictionValueNotFound")
                }
                val botNameListValue = getRestriction("botNameListPre") ?: "restrictionValueNotFound"
                if (!MyConfiguration.botNameList.equals(botNameListValue)) {
                    changed = true
                    AppManagedConfigurationManager.logValueChanged("botNameListPre", MyConfiguration.botNameList, getRestriction("botNameListPre") ?: "restrictionValueNotFound")
                    MyConfiguration.setMdmParameter("PREF_BOTNAMELIST", getRestriction("botNameListPre")?: "restrictionValueNotFound")
                }
                val adminBotNameValue = getRestriction("adminBotNamePre") ?: "restrictionValueNotFound"
                if (!MyConfiguration.adminBotName.equals(adminBotNameValue)) {
                    changed = true
                    AppManagedConfigurationManager.logValueChanged("adminBotNamePre", MyConfiguration.adminBotName, getRestriction("adminBotNamePre") ?: "restrictionValueNotFound")
                    MyConfiguration.setMdmParameter("PREF_ADMINBOTNAME", getRestriction("adminBotNamePre") ?: "restrictionValueNotFound")
                }
                val secret1Value = getRestriction("secret1Pre") ?: "restrictionValueNotFound"

                if (MyConfiguration.secret1 != secret1Value) {
                    changed = true
                    AppManagedConfigurationManager.logValueChanged("secret1", MyConfiguration.secret1, getRestriction("secret1Pre") ?: "restrictionValueNotFound")
                    MyConfiguration.setMdmParameter("PREF_SECRET1", getRestriction("secret1Pre") ?: "restrictionValueNotFound")
                }
                val secret2Value = getRestriction("secret2Pre") ?: "restrictionValueNotFound"

                if (MyConfiguration.secret2 != secret2Value) {
                    changed = true
                    AppManagedConfigurationManager.logValueChanged("secret2", MyConfiguration.secret2, getRestriction("secret2Pre") ?: "restrictionValueNotFound")
                    MyConfiguration.setMdmParameter("PREF_SECRET2", getRestriction("secret2Pre") ?: "restrictionValueNotFound")
                }
                val userIdValue = getRestriction("userIdPre") ?: "restrictionValueNotFound"
                if (MyConfiguration.userId != userIdValue) {
                    changed = true
                    AppManagedConfigurationManager.logValueChanged("userId", MyConfiguration.userId, getRestriction("userIdPre") ?: "restrictionValueNotFound")
                    MyConfiguration.setMdmParameter("PREF_USERID", getRestriction("userIdPre") ?: "restrictionValueNotFound")
                }
                val pubKeyValue = getPubKeyPre()
                if (MyConfiguration.pubKey != pubKeyValue) {
                    changed = true
                    AppManagedConfigurationManager.logValueChanged("pubKeyPre", MyConfiguration.pubKey, getPubKeyPre())
                    MyConfiguration.setMdmParameter("PREF_PUBKEY", getPubKeyPre())
                }
                val wCTValue = getRestriction("windowConnectTimePre") ?: "07:30 20:00"
                if (MyConfiguration.windowConnectTime != wCTValue) {
                    changed = true
                    AppManagedConfigurationManager.logValueChanged("windowConnectTimePre", MyConfiguration.windowConnectTime, getRestriction("windowConnectTimePre") ?: "07:30 20:00")
                    MyConfiguration.setMdmParameter("PREF_WINDOWCONNECTTIME", getRestriction("windowConnectTimePre") ?: "07:30 20:00")
                }
                val wCDValue = getRestriction("windowConnectDurationPre") ?: "120"
                if (MyConfiguration.windowConnectDuration != wCDValue) {
                    changed = true
                    AppManagedConfigurationManager.logValueChanged("windowConnectDurationPre", MyConfiguration.windowConnectDuration, getRestriction("windowConnectDurationPre") ?: "120")
                    MyConfiguration.setMdmParameter("PREF_WINDOWCONNECTDURATION", getRestriction("windowConnectDurationPre") ?: "120")
                }
            }

            // Called after every pass that found restrictions, changed or not, once all PREF_
            // values above have been written.
            MyConfiguration.updateCryptLogin()
        }

        // Logged on every call, including the empty-bundle case.
        AppLog.logInfo(TAG, "updateValues valuesUpdated:$changed")

        // On any change, including the empty-bundle case, globalGroupState goes back to
        // TriState.UNKNOWN and lastValue is emptied; nothing is reset when every setting matched.
        if (changed) {
            MyConfiguration.globalGroupState = TriState.UNKNOWN
            MyConfiguration.lastValue = ""
        }

        return changed
    }


    companion object {

        /**
         * Log tag for both the per-setting change lines and the summary line of updateValues.
         */
        const val TAG = "AppManagedConfigurationManager"

        /**
         * Writes one info line per changed setting; the previous and new values are each passed
         * through AppLog.describeCharSum, and those results are what the line contains.
         */
        fun logValueChanged(contentName: String, prevValue: String, newValue: String) {
            AppLog.logInfo(TAG, "logValueChanged updateValues name:$contentName prev:'" + AppLog.describeCharSum(prevValue) + "' new:'" + AppLog.describeCharSum(newValue) + "'")
        }
    }
}
