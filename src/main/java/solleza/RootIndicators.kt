/*
 * Supplies the fixed string arrays that the root and emulator checks elsewhere in the package
 * read; nothing here runs logic of its own. SuperuserFileCheck tests each path in suBinaryPaths
 * with File.exists, RootShellCheck passes whichArguments to Runtime.exec, EmulatorBuildCheck
 * searches the lowercased Build fields for each entry of emulatorBuildNames, and RootReport looks
 * up each entry of rootAppPackages.
 */
package solleza

/**
 * Fixed reference data the root-detection checks compare against — package
 * names, filesystem paths, command arguments, and device-fingerprint
 * substrings.
 *
 * The root-app package names are only handed to the package manager's
 * "is this installed?" lookup.
 */
object RootIndicators {
    /**
     * RootReport calls getPackageInfo(name, 0) for every entry and counts a hit when no
     * NameNotFoundException is thrown. It keeps looping after the first hit, so each installed
     * name is logged, and any number of hits yields the single code "7".
     */
    @JvmField
    val rootAppPackages = arrayOf(
        "com.amphoras.hidemyroot",
        "com.amphoras.hidemyrootadfree",
        "com.android.SSLTrustKiller",
        "com.axk.wctjom",
        "com.chelpus.lackypatch",
        "com.cuckoodroid.droidmon",
        "com.devadvance.rootcloak",
        "com.devadvance.rootcloak2",
        "com.devadvance.rootcloakplus",
        "com.dimonvideo.luckypatcher",
        "com.emulator.antidetect",
        "com.formyhm.hideroot",
        "com.formyhm.hiderootPremium",
        "com.google.android.apps.genie.geniewidget",
        "com.jrummy.root.browserfree",
        "com.koushikdutta.rommanager",
        "com.koushikdutta.rommanager.license",
        "com.koushikdutta.superuser",
        "com.noshufou.android.su",
        "com.noshufou.android.su.elite",
        "com.ramdroid.appquarantine",
        "com.ramdroid.appquarantinepro",
        "com.saurik.substrate",
        "com.thirdparty.superuser",
        "com.wjthv.dgpbgn",
        "com.yellowes.su",
        "com.zachspong.temprootremovejb",
        "de.robv.android.xposed.installer",
        "eu.chainfire.supersu",
        "jackpal.androidterm",
        "just.trust.me",
        "opensecurity.ajin.datapusher",
        "opensecurity.clipdump",
        "opensecurity.screencast"
    )

    @JvmField
    val rootDirectories = arrayOf(
        "/system",
        "/system/bin",
        "/system/bin/failsafe",
        "/system/sbin",
        "/system/xbin",
        "/system/sd/xbin",
        "/vendor/bin",
        "/sbin",
        "/etc",
        "/data/local/xbin",
        "/data/local/bin",
        "/data/local"
    )

    /**
     * Mixes an apk path with su binary paths. Any one that exists yields "2". SuperuserFileCheck
     * scans this list only on its first call and caches the outcome, so files that appear later
     * are not seen in the same process.
     */
    @JvmField
    val suBinaryPaths = arrayOf(
        "/system/app/Superuser.apk",
        "/sbin/su", "/system/bin/su",
        "/system/xbin/su",
        "/data/local/xbin/su",
        "/data/local/su",
        "/data/local/bin/su",
        "/system/sd/xbin/su",
        "/system/bin/failsafe/su",
        "/data/local/su",
        "/system/bin/.ext/su",
        "/system/usr/we-need-root/su",
        "/su/bin/su"
    )

    /** Used with [Runtime.exec] to ask the system where `su` would resolve. */
    @JvmField
    val whichArguments = arrayOf("/system/xbin/which", "su")

    /** Substrings the concatenated, lowercased [android.os.Build] identity
     * fields are matched against. */
    @JvmField
    val emulatorBuildNames = arrayOf(
        "generic",
        "unknown",
        "goldfish",
        "ranchu",
        "google_sdk",
        "Emulator",
        "Android SDK built for x86",
        "Genymotion",
        "sdk_google",
        "google_sdk",
        "sdk",
        "sdk_x86",
        "vbox86p",
        "emulator",
        "simulator"
    )
}
