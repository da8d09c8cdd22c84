/*
 * Adds a viewer to a file descriptor and returns the descriptor that received it. Inputs are
 * checked first, and a viewer already in the list ends with success. When ownerId differs from the
 * configured user id, the file is first copied with CopyToPersonalStorageJob and the viewer is
 * added to that copy.
 */
package app.files

import contact.ErrorFactory
import infra.rest.listeners.Failure
import infra.rest.listeners.RainbowResult
import infrastructure.Infrastructure
import logging.Logger

class AddViewerCoroutine(
    private val fileDescriptor: RainbowFileDescriptor,
    private val viewer: Viewer,
    private val fileServer: FileServerMgr,
) {

    suspend fun run(): RainbowResult<RainbowFileDescriptor> {
        val viewerId = viewer.id
        Logger.e(TAG, ">${"addViewerToFileDescriptor"}")

        // A null or empty id stops with an error before any server call, which is what makes the
        // later force-unwrap of the id safe to reach.
        if (fileDescriptor.id.isNullOrEmpty()) {
            Logger.w(TAG, "file descriptor has no id")
            return ErrorFactory.create("file descriptor has no id")
        }
        if (viewerId.isEmpty()) {
            Logger.w(TAG, "viewer has no id")
            return ErrorFactory.create("viewer has no id")
        }
        // A null viewers list skips this check. A matching id returns the unchanged descriptor, so
        // a repeated call adds no duplicate.
        fileDescriptor.viewers?.let { viewers ->
            viewers.any { it.id == viewerId }.let { isAlreadyViewer ->
                if (isAlreadyViewer) {
                    Logger.w(TAG, "${viewerId} is already viewer of the file")
                    return RainbowResult.success(fileDescriptor)
                }
            }
        }

        return if (fileDescriptor.ownerId ==  Infrastructure.InstanceHolder.getInstance().platformServices.configStore.userId) {
            return fileServer.addViewerToFileDescriptorInternal(viewer, fileDescriptor, fileDescriptor.id!!)
        }else {
            // From here on, the copy returned by the job and the copy's id are used, not the
            // original descriptor.
            val descriptorToPersonalStorage = CopyToPersonalStorageJob(fileServer, fileDescriptor).invoke()
            if (!descriptorToPersonalStorage.isSuccess) {
                return RainbowResult.failure(descriptorToPersonalStorage.error as Failure)
            }
            val descriptor = descriptorToPersonalStorage.value as RainbowFileDescriptor
            descriptor.id?.let {
                if (it.isEmpty()) {
                    Logger.w(TAG, "fileDescriptor id is null or empty")
                    return ErrorFactory.create("fileDescriptor id is null or empty")
                }
                return fileServer.addViewerToFileDescriptorInternal(viewer, descriptor, it)
            }
            // This is reached only when the copy's id is null; an empty id already returned inside
            // the let block.
            Logger.w(TAG, "fileDescriptor id is null or empty")
            ErrorFactory.create("fileDescriptor id is null or empty")
        }
    }

    companion object {
        private const val TAG = "FileServerMgr"
    }
}
