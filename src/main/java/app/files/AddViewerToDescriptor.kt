/*
 * Grants a viewer access to a file descriptor and reconciles local state with the server's answer.
 * External descriptors, and users whose storage type is not "Rainbow", use the external share
 * call; all others post the viewer to the endpoint keyed by id. On success the viewer is appended
 * to the resulting descriptor's viewer list. On failure, certain detail codes update user or
 * contact flags, and one turns the result into a success.
 */
package app.files

import logging.Logger

import app.network.api.RetrofitBuilder
import infra.rest.listeners.Failure
import infra.rest.listeners.RainbowResult
import infrastructure.Infrastructure
import kotlinx.coroutines.coroutineScope
import app.filestorage.ShareFile
import kotlinx.serialization.json.jsonPrimitive

suspend fun FileServerMgr.addViewerToFileDescriptorInternal(viewer: Viewer, descriptor: RainbowFileDescriptor, id: String): RainbowResult<RainbowFileDescriptor> {

    // Captured up front because the contact lookup and the warning after the call both need it.
    val viewerId = viewer.id
    Logger.debug("FileServerMgr",  ">addViewerToFileDescriptorInternal")

    var res : RainbowResult<RainbowFileDescriptor>
    if (descriptor.isExternal) {
        res = shareDescriptor(descriptor, viewer)
    } else if (!Infrastructure.InstanceHolder.getInstance().userMgr.user.fileStorageType.equals("Rainbow", ignoreCase = true)){
        res = shareDescriptor(descriptor, viewer)
    } else {
        val resAddViewer = RetrofitBuilder.settingsService.addViewers(id, viewer)
        if (resAddViewer.isSuccess)
            res = RainbowResult.success(descriptor)
        else {
            res = RainbowResult.failure(resAddViewer.error as Failure)
        }
    }

    if (res.isSuccess) {
        // On the external path this may be the descriptor returned by the server, not the one
        // passed in.
        val descriptor = res.value!!
        Logger.debug("FileServerMgr",  "add viewer success")
        descriptor.viewers.add(viewer)
    }
    if (res.error != null) {
        Logger.error("FileServerMgr",  "add viewer error")
        // The server refused the sharing customisation feature for this user
        if (res.error?.detailsCode == 403153) {
            if (res.error?.detailsData?.isNotEmpty() == true) {
                res.error?.detailsData?.forEach { details ->
                    if (details["feature"]?.jsonPrimitive?.content == "fileSharingCustomisation") {
                        Infrastructure.InstanceHolder.getInstance().userMgr.user.isFileSharingCustomized = false
                        return@forEach
                    }
                }
            }
        }

        if (res.error?.detailsCode == 409005) {
            // The lookup may return null, in which case nothing changes.
            val contact = Infrastructure.InstanceHolder.getInstance().contactCacheMgr.getContactFromIdInternal(viewerId)
            contact?.isPartialVisibilityActivated = false
        }

        // The viewer already has access, so the operation counts as a success
        if (res.error?.detailsCode == 409000) {
            Logger.warn("FileServerMgr",  "$viewerId is already viewer or owner of the fileDescriptor")
            // The input descriptor is returned without adding the viewer to its local viewer list.
            res = RainbowResult.success(descriptor)
        }
    }
    return res
}

/**
 * Shares a descriptor kept on an external storage with the viewer through the file server.
 */
private suspend fun shareDescriptor(descriptor: RainbowFileDescriptor, viewer: Viewer): RainbowResult<RainbowFileDescriptor> {
    // A descriptor with no id is sent with an empty string.
    val result = RetrofitBuilder.settingsService.shareExternalFile(ShareFile(viewer.type, viewer.id, descriptor.id.orEmpty()))
    // Falls back to the input descriptor when the server returns no body.
    return if (result.isSuccess) RainbowResult.success(result.value ?: descriptor) else RainbowResult.failure(result.error as Failure)
}
