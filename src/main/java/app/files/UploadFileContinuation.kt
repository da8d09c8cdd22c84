/*
 * Uploads a local file through a FileServerMgr. It first checks the descriptor, may downscale a
 * large non-GIF image into the app cache, and settles the file name extension. It then asks the
 * server to create a file record and sends the bytes either in parts or in one request. The
 * RainbowFileDescriptor passed in is changed along the way: a shrink replaces its local file and
 * size, and the server's descriptor is merged into it before the upload. Validation and
 * create-file errors come back as failure results, and exceptions thrown during the upload are
 * caught and turned into one.
 */
package app.files

import android.graphics.Bitmap
import android.webkit.MimeTypeMap
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import infra.rest.listeners.Failure
import infra.rest.listeners.RainbowResult
import app.network.api.RetrofitBuilder
import app.filestorage.CreateFileRequestBody
import logging.Logger
import privacy.SdpCleaner
import contact.ErrorFactory
import infrastructure.Infrastructure
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.coroutineScope
import kotlinx.serialization.json.jsonPrimitive
import org.apache.commons.io.FilenameUtils

/**
 * Describes a file to be uploaded
 *
 * Creates a descriptor of the file
 * Uploads the file
 *
 * @param rainbowFileDescriptor Class describing the file to be uploaded
 * @param resolution the resolution used by the shrink Picture if required
 * @param viewers viewers of the file
 *
 * @return the result of the upload
 */
private const val logTag = "FileServerMgr"
private const val NOT_FOUND = 404

@Suppress("TooGenericExceptionCaught", "NestedBlockDepth", "CyclomaticComplexMethod", "ReturnCount")
suspend fun FileServerMgr.uploadFileContinuation(
    rainbowFileDescriptor: RainbowFileDescriptor,
    resolution: Int?,
    viewers: Viewer,
): RainbowResult<RainbowFileDescriptor> {
    // Working copies: size, file and fileName may be replaced below by a shrink, a fallback length
    // or an appended extension.
    var size: Long = rainbowFileDescriptor.size
    var fileName: String = rainbowFileDescriptor.fileName.orEmpty()
    var file: File? = rainbowFileDescriptor.localFile
    var extension: String? = ""
    val typeMIME = rainbowFileDescriptor.typeMime

    Logger.debug(logTag, ">uploadFile")
    if (fileName.isEmpty()) {
        Logger.warn(logTag, "fileName is null or empty")
        return ErrorFactory.createFailure(reason = "filename is null or empty")
    }

    if (file == null) {
        Logger.warn(logTag, "file is null")
        return ErrorFactory.createFailure(reason = "file is null")
    }

    if (!file.exists()) {
        Logger.warn(logTag, "file does not exist")
        return ErrorFactory.createFailure(reason = "file does not exist", code = NOT_FOUND)
    }

    if (typeMIME?.startsWith("image/") == true) {
        // GIFs are never re-encoded, since going through a Bitmap would keep only one frame.
        if ((rainbowFileDescriptor.typeMime?.startsWith("image/gif") != true)) {

            // If the file is bigger than 512 KB you shrink it
            if (file.length() > 524288L) {
                Logger.info(
                    logTag,
                    ">shrinkPicture for ".plus(SdpCleaner.clean(rainbowFileDescriptor.fileName)),
                )
                var shrunkFile: File? = null

                val cachedirectory = File(context.applicationContext.cacheDir.toString() + "/upload")
                // If the upload subfolder cannot be created, no shrink is tried and the original
                // file is uploaded.
                if (!cachedirectory.exists() && !cachedirectory.mkdir()) {
                    Logger.error(logTag, ">shrinkPicture unable to create upload subdirectory")
                } else if (resolution != null && resolution != 0) {
                    try {
                        // Blocking Glide load, scaled to fit inside a resolution×resolution box,
                        // with disk and memory caches bypassed so the source file is decoded
                        // fresh.
                        val bitmap = Glide.with(context)
                            .asBitmap()
                            .load(rainbowFileDescriptor.localFile)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .skipMemoryCache(true)
                            .fitCenter()
                            .submit(resolution, resolution)
                            .get()

                        // The output is named after the descriptor's file name, so a later upload
                        // with the same name overwrites it.
                        shrunkFile =
                            File(context.applicationContext.cacheDir.toString() + "/upload/" + rainbowFileDescriptor.fileName)
                        FileOutputStream(shrunkFile).use { fos ->
                            val extensionBitmap = rainbowFileDescriptor.localFile?.extension
                            // The encoder follows the source extension, and anything other than
                            // webp or png becomes JPEG.
                            when (extensionBitmap) {
                                "webp" -> bitmap.compress(Bitmap.CompressFormat.WEBP_LOSSY, 90, fos)
                                "png" -> bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)
                                else -> bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos)
                            }
                            if (extensionBitmap == "jpg") {
                                // EXIF metadata is copied only for the "jpg" extension.
                                FileServerMgr.saveExifAttributes(rainbowFileDescriptor.localFile, shrunkFile)
                            }
                            fos.flush()
                        }
                    } catch (e: Exception) {
                        Logger.error(logTag, "Impossible to shrinkPicture: ", e)
                        // Any partly written output is dropped, and the original file is used
                        // instead.
                        shrunkFile = null
                    }
                } else {
                    Logger.debug(logTag, "Resolution = $resolution, no shrink")
                }
                // The original is also kept when the resolution is null or 0.
                if (shrunkFile == null) {
                    shrunkFile = file
                }
                size = shrunkFile.length()
                file = shrunkFile
                // The descriptor is updated so the later upload steps read the shrunk file and its
                // real length.
                rainbowFileDescriptor.localFile = file
                rainbowFileDescriptor.size = file.length()
            }
        }
    }

    // A size of 0 in the descriptor falls back to the length on disk, and a file that is still
    // empty is rejected.
    if (size == 0L) {
        size = file.length()
    }
    if (size == 0L) {
        Logger.warn(logTag, "size cannot be equals to 0")
        return ErrorFactory.createFailure(reason = "file size cannot be null")
    }

    extension = FilenameUtils.getExtension(fileName)
    // With no extension in the name, one is taken from the MIME type and appended, for example
    // "note" with "audio/mp4" mapped to m4a becomes "note.mp4".
    if (extension.isNullOrEmpty()) {
        extension = null
        if (typeMIME != null && typeMIME.isNotEmpty()) {
            extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(typeMIME)
        }
        // m4a audio is sent with the mp4 extension
        if ("m4a" == extension && "audio/mp4" == typeMIME) {
            extension = "mp4"
        }
        if (!extension.isNullOrEmpty()) {
            fileName = "$fileName.$extension"
        }
    }

    @Suppress("MagicNumber")
    val fileRequestBody = CreateFileRequestBody(fileName, extension, size)
    // Voicemail flag, duration and viewers come from the caller, while both logs flags are always
    // false.
    fileRequestBody.voicemessage = rainbowFileDescriptor.isVoicemail()
    fileRequestBody.duration = rainbowFileDescriptor.duration
    fileRequestBody.ccarelogs = false
    fileRequestBody.ccareclientlogs = false

    fileRequestBody.viewers = listOf(viewers)
    // The server creates the file record first, and the bytes are sent only after it succeeds.
    val createFileResult = RetrofitBuilder.settingsService.createFile(
        fileRequestBody,
    )

    return if (createFileResult.isSuccess) {
        val descriptor = createFileResult.value as RainbowFileDescriptor
        Logger.debug(logTag, "create file descriptor success")
        // Server-assigned fields are merged into the caller's descriptor, and listeners are told
        // before the transfer starts.
        rainbowFileDescriptor.updateFrom(descriptor)
        notifyListeners()
        try {
            // Files above 2 MB are not uploaded in one shot
            if (size > 2097152L) {
                // For example, a 3,000,000-byte file is above the threshold and goes through the
                // multipart coroutine.
                UploadFileByPartsCoroutine(
                    task = rainbowFileDescriptor,
                    fileServer = this@uploadFileContinuation,
                    file = file,
                ).invoke()
            } else {
                uploadFileFull(file, rainbowFileDescriptor)
            }
        } catch (exception: Exception) {
            Logger.error(logTag, "Something went wrong while trying to upload file: ${exception.message}")
            RainbowResult.failure(Failure(message = "Something went wrong while trying to upload file: ${exception.message}"))
        }
    } else {
        val failureResult = RainbowResult.failure<RainbowFileDescriptor>(createFileResult.error as Failure)
        val error = failureResult.error
        if (error != null) {
            // With code 403153 and a details entry whose feature is fileSharingCustomisation, the
            // current user's isFileSharingCustomized flag is cleared.
            if (error.code == 403153) {
                if (error.detailsData?.any { it["feature"]?.jsonPrimitive?.content == "fileSharingCustomisation" } == true) {
                    Infrastructure.InstanceHolder.getInstance().userMgr.user.isFileSharingCustomized = false
                }
            }
            Logger.error(logTag, "create file descriptor error $error")
        }
        // The create-file failure is returned as it came, and no upload is tried.
        failureResult
    }
}
