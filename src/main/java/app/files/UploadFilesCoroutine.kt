/*
 * Uploads a batch of file descriptors, gives each one a viewer, and returns those that succeeded.
 * Descriptors already uploaded or uploading first wait for their job, which is found through the
 * file server's pendingUploads and uploadJobs, and then go through AddViewerCoroutine. The rest
 * are registered under a random key and uploaded with uploadFileContinuation. After all jobs
 * finish, any failures become a single error; otherwise matching cached files are deleted and
 * quota usage is refreshed.
 */
package app.files

import app.prefs.LogUtils
import contact.ErrorFactory
import infra.rest.listeners.Failure
import infra.rest.listeners.RainbowResult
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import logging.Logger
import java.io.File

class UploadFilesCoroutine(
    private val fileDescriptors: List<RainbowFileDescriptor>,
    private val viewer: Viewer,
    private val fileServer: FileServerMgr,
    private val parentId: Int?,
) {

    suspend fun uploadFiles(): RainbowResult<List<RainbowFileDescriptor>> {
        Logger.e(TAG, ">uploadFiles")

        // An empty input list is an error, not an empty success.
        if (fileDescriptors.isEmpty()) {
            Logger.w(TAG, "Nothing to upload")
            return ErrorFactory.create("Nothing to upload")
        }

        // temporary failures list
        val failures: MutableMap<RainbowFileDescriptor, Failure> = LinkedHashMap()
        // Both collections are filled by the concurrent jobs and read only after every job has
        // been joined.
        val uploaded = mutableListOf<RainbowFileDescriptor>()
        // split files already uploaded or uploading from those still to upload
        val alreadyUpload = fileDescriptors.filter { it.isUploaded || it.uploading }
        // The two filters are complements, so each descriptor lands in exactly one list.
        val filesToUpload = fileDescriptors.filter { !it.isUploaded && !it.uploading }
        coroutineScope {
            val allJobs: MutableList<Job> = mutableListOf<Job>()

            if (alreadyUpload.isNotEmpty()) {
                Logger.e(TAG, "files already uploaded : " + alreadyUpload.joinToString { it.fileName.orEmpty() }.toString())
                alreadyUpload.forEach{fileDescriptor ->
                    val job = launch {
                        //wait upload file is over
                        fileServer.pendingUploads.filterValues { it.id == fileDescriptor.id }.keys.firstOrNull()?.let {
                            // When no pending key matches the id, or no job is stored under that
                            // key, nothing is awaited and the isUploaded check alone decides.
                            fileServer.uploadJobs[it]?.join()
                        }
                        //stop if the file is still not uploaded
                        if (fileDescriptor.isUploaded.not()) return@launch
                        // add viewer
                        val addViewerResult = AddViewerCoroutine(fileDescriptor, viewer, fileServer).run()
                        // A descriptor still not uploaded after the wait returned earlier and
                        // appears in neither uploaded nor failures.
                        if (addViewerResult.isSuccess) {
                            uploaded += addViewerResult.value!!
                        }

                        addViewerResult.error?.let { errorAddViewer ->
                            failures[fileDescriptor] = errorAddViewer
                        }
                    }
                    allJobs.add(job)
                }
            }

            LogUtils.logWithTag("files to upload : ", filesToUpload.joinToString { it.fileName.orEmpty() }.toString(), TAG)
            filesToUpload.forEach {

                // random 16-character key identifying this pending upload
                val id = (1 .. 16).map { allowedChars.random() }.joinToString("")
                // The key links the descriptor here and its job in uploadJobs, which is how a
                // later call finds the job to wait on.
                fileServer.pendingUploads[id] = it
                //upload the file

                val job = fileServer.scope.launch {
                    // The job runs in the file server's scope, so it is not a child of this
                    // coroutineScope; the joinAll below is what makes this call wait for it.
                    it.uploading = true
                    val uploadFileContinuationResult: RainbowResult<RainbowFileDescriptor> = fileServer.uploadFileContinuation(it, parentId, viewer)
                    if (uploadFileContinuationResult.isSuccess) {
                        uploaded += uploadFileContinuationResult.value!!
                        fileServer.removeCurrentUploads(id)
                    }
                    uploadFileContinuationResult.error?.let { errorUploadFile ->
                        failures[it] = errorUploadFile
                    }
                    it.uploading = false
                    // The pending entry is removed whether or not the upload succeeded.
                    fileServer.removeCurrentUploads(id)
                }

                //add job to all jobs list
                allJobs.add(job)
                //add job in map
                fileServer.uploadJobs[id] = job
            }
            //wait until all jobs are over
            allJobs.joinAll()
        }

        if (failures.isNotEmpty()) {
            // a quota exceeded error is notified and dropped from the failures
            failures.entries.firstOrNull { it.value.code == 403630 }?.let { entryError ->
                fileServer.notifyListeners()
                // Only the first entry with code 403630 is dropped, after the listeners are
                // notified. If it was the only failure, the method goes on as a success.
                failures.remove(entryError.key)
            }
            // Each remaining failure becomes a JSON object that holds the serialized descriptor
            // and its failure.
            if (failures.isNotEmpty()) return ErrorFactory.create("Something goes wrong", errorList = failures.map { entry ->
                return@map JsonObject(mapOf(
                    "fileDescriptor" to Json.encodeToJsonElement(RainbowFileDescriptor.serializer(), entry.key),
                    "failure" to Json.encodeToJsonElement(Failure.serializer(), entry.value)
                ))
            })
        }

        Logger.e(TAG, ">deleteUploadedFiles")

        // Files are matched by name only, in both the upload subfolder and the cache root.
        val uploadFolder = File("${fileServer.context.applicationContext.cacheDir}/upload/")
        val cacheFolder = File(fileServer.context.applicationContext.cacheDir.toString())

        val names = uploaded.map { it.fileName }
        fun deleteInFolder(folder: File, folderName: String){
            folder.listFiles()?.filter { names.contains(it.name) }?.forEach { file ->
                Logger.e(TAG, "delete file ${file.name} in $folderName")
                file.delete()
            }
        }

        deleteInFolder(uploadFolder, "upload folder")
        deleteInFolder(cacheFolder, "cache folder")
        fileServer.userQuotaConsumption()

        return RainbowResult.success(uploaded)
    }

    companion object {
        private const val TAG = "FileServerMgr"
        private const val allowedChars = "ABCDEFGHIJKLMNOPQRSTUVWXTZabcdefghiklmnopqrstuvwxyz0123456789"
    }
}
