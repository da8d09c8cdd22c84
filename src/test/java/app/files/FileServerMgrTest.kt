/*
 * Drives the file server manager end to end through a signed-in session. The upload test builds a
 * descriptor from an OutOfBandExtension that points at a cached zip and uploads it for another
 * user with UploadFilesCoroutine. It then fetches the stored bytes over HTTP with the session's
 * bearer token. The download test uploads a larger file for alice herself and clears the
 * descriptor's local file. It then runs DownloadFileJob with the download manager turned off,
 * expecting progress 100 and identical bytes.
 */
package app.files

import app.prefs.PreferenceStore
import app.room2.SignedInSdk
import app.room2.SignedInSdk.server
import com.torvitec.infra.xmpp.packetextension.outofband.OutOfBandExtension
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.RuntimeEnvironment
import com.torvitec.rainbow.smartcallcontrol.MyApplication

/** The upload the #GETLOG command makes: a descriptor built from the log file, then the file sent to the file server; a download by parts. */
@RunWith(RobolectricTestRunner::class)
@Config(application = MyApplication::class)
class FileServerMgrTest {
    @Test
    fun aLogFileIsUploadedForItsRecipient() {
        val infra = SignedInSdk.signIn()
        val bobId = server.addUser("bob-files", "bob-files@example.com", "secret")
        // A repeating 0 to 250 byte pattern, so bytes that come back out of order or at the wrong
        // offset fail the comparison.
        val content = ByteArray(3000) { (it % 251).toByte() }
        val zip = File(RuntimeEnvironment.getApplication().cacheDir, "logs.zip").apply { writeBytes(content) }

        // as IncomingImCommandTask builds it for the log zip
        val descriptor = infra.fileServerMgr.createFileDescriptor(OutOfBandExtension(zip.absolutePath, null, zip.name, 0L, 0.0F, 0, 1))!!
        // The upload reads from the descriptor's local file, so it is pointed at the zip written
        // above.
        descriptor.localFile = zip
        val result = runBlocking {
            UploadFilesCoroutine(listOf(descriptor), Viewer(bobId, Viewer.Type.USER), infra.fileServerMgr, null).uploadFiles()
        }
        // Any upload error's message becomes the assertion message, so a failure shows its cause.
        assertTrue(result.error?.message ?: "", result.isSuccess)
        val uploaded = result.value!!.single()
        assertEquals("logs.zip", uploaded.fileName)

        // The file is read back by its server id under the file server's REST path.
        val request = URL(server.restUrl + "api/rainbow/fileserver/v1.0/files/" + uploaded.id).openConnection() as HttpURLConnection
        // the session's token, as the SDK's REST calls send it
        request.setRequestProperty("Authorization", "Bearer " + infra.connectionMgr.accessToken)
        assertArrayEquals(content, request.inputStream.use { it.readBytes() })
    }

    @Test
    fun aFileIsDownloadedByParts() {
        val infra = SignedInSdk.signIn()
        // the setting that turns the system's download manager off
        PreferenceStore(RuntimeEnvironment.getApplication()).putBoolean("rainbow.parameters.allow.download.manager", false)
        // The same pattern at 450,000 bytes, 150 times the size of the log zip.
        val content = ByteArray(450_000) { (it % 251).toByte() }
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "big.bin").apply { writeBytes(content) }
        val descriptor = infra.fileServerMgr.createFileDescriptor(OutOfBandExtension(file.absolutePath, null, file.name, 0L, 0.0F, 0, 1))!!
        descriptor.localFile = file
        val uploaded = runBlocking {
            // Uploaded with alice as the viewer, so the signed-in user is also the one who
            // downloads it.
            UploadFilesCoroutine(listOf(descriptor), Viewer(SignedInSdk.aliceId, Viewer.Type.USER), infra.fileServerMgr, null).uploadFiles()
        }.value!!.single()
        // Cleared so that the final check on localFile can only pass if the download sets a new
        // one.
        uploaded.localFile = null

        // The job is invoked as a function. The 60-second limit turns a hung download into a
        // failure instead of a stalled test run.
        val result = runBlocking { withTimeout(60_000) { DownloadFileJob(infra.fileServerMgr, uploaded)() } }
        assertTrue(result.error?.message ?: "", result.isSuccess)
        assertEquals(100, uploaded.progress)
        assertArrayEquals(content, uploaded.localFile!!.readBytes())
    }
}
