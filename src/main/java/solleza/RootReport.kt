package solleza

import android.content.pm.PackageManager
import android.os.Build
import app.config.AppLog
import com.torvitec.rainbow.smartcallcontrol.MyApplication
import kotlin.jvm.internal.ClassBasedDeclarationContainer
import kotlin.reflect.KClass
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Job

/**
 * Builds the single root-check digest string by combining the output of
 * every individual check.
 */
object RootReport {
    /** Creates a job that has no parent. */
    fun newJob(): CompletableJob = Job(null)

    /** Returns the Java class behind [kClass]. */
    @Suppress("UNCHECKED_CAST")
    fun <Db : Any> javaClassOf(kClass: KClass<Db>): Class<Db> =
        (kClass as ClassBasedDeclarationContainer).jClass as Class<Db>

    /**
     * Same job as [javaClassOf], but primitive types are reported as their
     * boxed counterparts.
     */
    @Suppress("UNCHECKED_CAST")
    fun <Db : Any> javaObjectTypeOf(kClass: KClass<Db>): Class<Db> {
        // The cast relies on every KClass here being backed by a ClassBasedDeclarationContainer;
        // any other KClass implementation throws ClassCastException.
        val jClass = (kClass as ClassBasedDeclarationContainer).jClass
        // Only primitive classes are remapped, so Int::class gives java.lang.Integer rather than
        // int; reference classes fall through unchanged.
        if (jClass.isPrimitive) return when (jClass.name) {
            "boolean" -> Boolean::class.javaObjectType
            "byte" -> Byte::class.javaObjectType
            "short" -> Short::class.javaObjectType
            "int" -> Int::class.javaObjectType
            "long" -> Long::class.javaObjectType
            "char" -> Char::class.javaObjectType
            "float" -> Float::class.javaObjectType
            "double" -> Double::class.javaObjectType
            "void" -> Void::class.java
            else -> jClass
        } as Class<Db>
        return jClass as Class<Db>
    }

    /**
     * Each check returns either its single digit code or an empty string, so the report is built
     * from whichever codes fired, joined in a fixed order.
     */
    fun buildReport(): String {
        val tags = Build.TAGS
        val superuserFiles = run {
            // A build signed with test keys adds "1" ahead of the superuser file result, so "12"
            // means both fired.
            val testKeys = if (tags != null && tags.contains("test-keys")) "1" else ""
            if (testKeys != "") AppLog.logDebug("Check", testKeys)
            testKeys + SuperuserFileCheck.instance.checkSuperuserFiles()  // check for a superuser apk
        }
        val suBinary = RootShellCheck.checkSuBinary() + EmulatorBuildCheck.checkEmulatorBuild() // check for a su binary and an emulator build
        val fileAndBinaryChecks = superuserFiles + suBinary
        // Appending an empty string turns whatever checkOperatorName returns into a String.
        val operator = OperatorNameCheck.checkOperatorName() + ""
        // Any failure while getting the context or querying packages gives an empty part rather
        // than aborting the report.
        val rootAppPackages = try {
            val context = MyApplication.appContext
            val containsRootPackage = containsRootPackage(context.getPackageManager())
            if (containsRootPackage) "7" else ""
        } catch (e: Throwable) {
            ""
        }.also { if (it != "") AppLog.logDebug("Check", it) }
        // The order fixes the report: the file, su and emulator codes first, then the operator,
        // package and root-tool codes.
        val result = fileAndBinaryChecks + (operator + (rootAppPackages + RootToolCheck.checkRootTools())) // combine all checks into one string
        AppLog.logDebug("DigestCheck", "'$result'")
        return result
    }

    // find if any of the root app packages are installed
    private fun containsRootPackage(packageManager: PackageManager): Boolean {
        // Every package is looked up, even after a hit, so each installed one is logged.
        var containsRootPackages = false
        for (packageName in RootIndicators.rootAppPackages) {
            try {
                // getPackageInfo throws NameNotFoundException when the package is absent, so
                // reaching the next line means it is installed.
                packageManager.getPackageInfo(packageName, 0)
                AppLog.logDebug("Check", packageName)
                containsRootPackages = true
            } catch (ignored: PackageManager.NameNotFoundException) {
            }
        }
        return containsRootPackages
    }
}
