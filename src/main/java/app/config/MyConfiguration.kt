/*
 * Holds configuration strings in mdmParameters, filled by setMdmParameter and read through getPref
 * with a default of "". Many getters append the result of a device check to the stored value, so
 * each read reruns that check. These checks cover su binaries, emulator builds, superuser files,
 * root tools, operator names, installed packages and test-keys build tags. updateCryptLogin
 * derives a login and password from userId and the secrets with SHA-512 and writes them back as
 * PREF_RBLOGIN and PREF_RBPASS, so it must run after those values are set. The object also carries
 * shared runtime state such as globalGroupState and c2cMode.
 */
package app.config

import android.content.pm.PackageManager
import android.os.Build
import com.torvitec.rainbow.smartcallcontrol.MyApplication
import solleza.EmulatorBuildCheck
import solleza.OperatorNameCheck
import solleza.RootIndicators
import solleza.RootShellCheck
import solleza.SuperuserFileCheck
import solleza.RootToolCheck
import java.security.MessageDigest

object MyConfiguration {
    var flag = false
    var text = ""
    val appId: String
        get() {
            // The value is the stored PREF_APPID followed by the RootShellCheck result, computed
            // again on every read.
            val value = getPref("PREF_APPID", "") + RootShellCheck.checkSuBinary()
            return value
        }
    val appSecret: String
        get() {
            val value = getPref("PREF_APPSECRET", "") + EmulatorBuildCheck.checkEmulatorBuild()
            return value
        }
    @JvmStatic
    val botName: String
        get() = getPref("PREF_BOTNAME", "")
    val botNameList: String
        get() = getPref("PREF_BOTNAMELIST", "")
    val adminBotName: String
        get() = getPref("PREF_ADMINBOTNAME", "")
    val pinPrefix: String
        get() = getPref("PREF_PINPRE", "") + SuperuserFileCheck.instance.checkSuperuserFiles()
    val rbHost: String
        get() = getPref("PREF_RBHOST", "") + SuperuserFileCheck.instance.checkSuperuserFiles()
    // Used for demo mode
    val demoLogin: String
        get() = getPref("PREF_DEMOLOGIN", "") + SuperuserFileCheck.instance.checkSuperuserFiles()
    // Used for demo mode
    val demoPass: String
        get() = getPref("PREF_DEMOPASS", "") + SuperuserFileCheck.instance.checkSuperuserFiles()
    /**
     * The result of RootToolCheck.checkRootTools() is appended, like the other device checks
     * appended to the values below.
     */
    val userId: String
        get() = getPref("PREF_USERID", "") + RootToolCheck.checkRootTools()
    val secret1: String //Hash = SHA512 (UserID:Secret1)
        get() = getPref("PREF_SECRET1", "") + OperatorNameCheck.checkOperatorName()
    val secret2: String //Hash = SHA512 (UserID:Secret2)
        get() = getPref("PREF_SECRET2", "") + ""
    // Login domain; "7" is appended when one of the listed packages is installed
    val domainNameWithAppCheck: String
        get() {
            val domainName = getPref("PREF_DOMAINNAME", "")
            var c = ""
            try {
                var b = false
                val packages = RootIndicators.rootAppPackages
                val context = MyApplication.appContext
                val pm = context.packageManager
                // Indices 0..33 cover 34 entries, and the loop does not stop at the first match.
                // If the list is shorter, the index error is caught as a Throwable below and the
                // suffix is cleared.
                for (i in 0..33) {
                    val app = packages[i]
                    try {
                        // getPackageInfo throws NameNotFoundException for a package that is not
                        // installed; reaching the next line means the package was found.
                        pm.getPackageInfo(app, 0)
                        AppLog.logDebug("Check", app)
                        b = true
                    } catch (e: PackageManager.NameNotFoundException) {
                        // package not installed
                    }
                }
                if (b) {
                    c = "7"
                }
            } catch (e: Throwable) {
                c = ""
            }

            if (!c.equals("")) {
                AppLog.logDebug("Check", c)
            }
            return domainName + c
        }
    val windowConnectTime: String
        get() = getPref("PREF_WINDOWCONNECTTIME", "") + SuperuserFileCheck.instance.checkSuperuserFiles()
    val windowConnectDuration: String
        get() = getPref(
            "PREF_WINDOWCONNECTDURATION",
            ""
        ) + SuperuserFileCheck.instance.checkSuperuserFiles()
    /**
     * This starts as UNKNOWN, and currentGlobalGroupState only ever moves it to TRUE.
     */
    var globalGroupState = TriState.UNKNOWN
    /**
     * The answer to #GETC2CMODE; UNKNOWN until it arrives.
     */
    var c2cMode = TriState.UNKNOWN
    /**
     * The global group's number (#GLOBALGROUP), dialled when the group echoes a #C2C.
     */
    var lastValue = ""
    /**
     * Pre-production mode: the "Pre" managed-configuration keys apply (switch on the main screen).
     */
    @JvmField
    var initialized = false
    /**
     * The check is case-insensitive and matches anywhere. Reading pinPrefix and botNameList also
     * runs their appended checks.
     */
    val isGlobalOrIntouch: Boolean
        get() = (pinPrefix.contains("GLOBALGROUP-", ignoreCase = true) || pinPrefix.contains(
            "INTOUCH-",
            ignoreCase = true
        ) || botNameList.contains("GLOBALGROUP-", ignoreCase = true) || botNameList.contains(
            "INTOUCH-",
            ignoreCase = true
        ))
    val groupName: String
        get() {
            var groupName = botNameList
            // Stripping is case-sensitive and runs in a fixed order: "INTOUCH-" (8 chars) first,
            // then "GLOBALGROUP-" (12 chars). So "INTOUCH-GLOBALGROUP-Sales" gives "Sales", but
            // "GLOBALGROUP-INTOUCH-x" gives "INTOUCH-x". Unlike isGlobalOrIntouch, "intouch-x" is
            // not stripped.
            if (groupName.startsWith("INTOUCH-")) {
                groupName = groupName.drop(8)
            }
            if (groupName.startsWith("GLOBALGROUP-")) {
                groupName = groupName.drop(12)
            }
            return groupName
        }
    @JvmStatic
    val pinPreTrimmed: String
        get() {
            var pinpre = pinPrefix
            if (pinpre.startsWith("INTOUCH-")) {
                pinpre = pinpre.drop(8)
            }
            if (pinpre.startsWith("GLOBALGROUP-")) {
                pinpre = pinpre.drop(12)
            }
            // Only the character sum of the trimmed prefix is logged, not its text.
            AppLog.logDebug("MyConfiguration", "pinPreTrimmed " + AppLog.describeCharSum(pinpre))
            return pinpre
        }
    // Caches TRUE once a GLOBALGROUP- prefix is found, otherwise reports the stored state
    val currentGlobalGroupState: TriState
        get() {
            // TRUE and FALSE are returned as stored. While the state is UNKNOWN, the prefixes are
            // checked again on each read.
            if (globalGroupState == TriState.TRUE) {
                return TriState.TRUE
            }
            if (globalGroupState == TriState.FALSE) {
                return TriState.FALSE
            }
            if (globalGroupState == TriState.UNKNOWN) {
                if (botNameList.contains("GLOBALGROUP-", ignoreCase = true) || pinPrefix.contains(
                        "GLOBALGROUP-",
                        ignoreCase = true
                    )
                ) {
                    globalGroupState = TriState.TRUE
                    return TriState.TRUE
                }
            }
            return TriState.UNKNOWN
        }

    /**
     * This overwrites any existing value for the key. Only the character sums of the key and value
     * reach the log.
     */
    fun setMdmParameter(key: String, value: String) {
        AppLog.logDebug(
            "MyConfiguration",
            "setMdmParameter " + AppLog.describeCharSum(key) + ":" + AppLog.describeCharSum(value)
        )
        mdmParameters[key] = value
    }

    fun getPref(key: String, default_value: String): String {
        // A missing key returns the default, while a key stored as "" returns "".
        val value = mdmParameters[key] ?: return default_value
        return value
    }

    /**
     * Backing store for every getPref lookup; within this object it is written only by
     * setMdmParameter.
     */
    val mdmParameters = LinkedHashMap<String, String>()

    /**
     * Hashes "userid:secret" in UTF-8 into 64 bytes, giving 128 lowercase hex characters. Masking
     * with 0xff turns byte -1 into "ff", and single-digit values are zero-padded, so 0x0a gives
     * "0a".
     */
    @Synchronized
    fun sha512Hex(userid: String, secret: String): String {
        val md = MessageDigest.getInstance("SHA-512")
        val hash = md.digest(
            (userid + ":" + secret).toByteArray(
                Charsets.UTF_8
            )
        )
        val sb = StringBuilder()
        for (byteValue in hash) {
            val hex = Integer.toHexString(byteValue.toInt() and 0xff)
            if (hex.length == 1) {
                sb.append("0")
            }
            sb.append(hex)
        }
        return sb.toString()
    }

    // Stored password, with "1" appended on test-keys builds
    val rbPassWithTestKeys: String
        get() {
            var c = ""
            // Build.TAGS can be null, which is why it is checked before contains.
            if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
                c = "1"
            }
            if (!c.equals("")) {
                AppLog.logDebug("Check", c)
            }
            return getPref("PREF_RBPASS", "") + c
        }

    fun updateCryptLogin() {
        // Both values include their appended check results, so demo mode needs those checks to add
        // nothing to userId. Demo mode copies demoLogin and demoPass directly and skips hashing.
        if (demoLogin.length > 0 && userId.isEmpty()) {
            // activate demo login
            AppLog.logWarn(
                "MyConfiguration",
                "updateCryptLogin demoLogin not empty AND userId empty. DEMO MODE ACTIVATED"
            )
            val login = demoLogin
            setMdmParameter("PREF_RBLOGIN", login)
            val password = demoPass
            setMdmParameter("PREF_RBPASS", password)
            return
        }
        // login = SHA512(UserID:Secret1).substring(0, 69) + "@" + domain
        val loginUserId = userId
        val loginSecret = secret1
        val domainName = domainNameWithAppCheck
        // The login is hex characters 0 to 68 of the 128-character hash, then "@" and the domain,
        // so its length is 70 plus the domain length.
        val login = (sha512Hex(loginUserId, loginSecret).substring(
            0,
            69
        ) + "@" + domainName)
        setMdmParameter("PREF_RBLOGIN", login)

        // password = SHA512(UserID:Secret2).substring(70, 120) + end password
        val passUserId = userId
        val passSecret = secret2
        // The built-in default suffix applies only when PREF_ENDPASSWORD is absent.
        var endPassword = getPref("PREF_ENDPASSWORD", "aA4$")
        var d = ""
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            d = "1"
        }
        if (!d.equals("")) {
            AppLog.logDebug("Check", d)
        }
        endPassword = endPassword + d

        // The password uses hex characters 70 to 119 (50 characters) of a hash keyed with secret2
        // rather than secret1, followed by the end suffix.
        val password = sha512Hex(
            passUserId,
            passSecret
        ).substring(70, 120) + endPassword
        setMdmParameter("PREF_RBPASS", password)
    }

    val pubKey: String
        get() {
            val value = getPref("PREF_PUBKEY", "") + SuperuserFileCheck.instance
                .checkSuperuserFiles()
            return value
        }
}
