/*
 * Retrofit suspend interface for the file storage and file server REST endpoints. It reads quota
 * and capabilities, and creates, fetches, copies, deletes, shares and transcribes file
 * descriptors. It also moves file content, either as one PUT or as numbered parts followed by the
 * parts/end call, each keyed by a fileId path segment. Most calls wrap their reply in
 * RainbowResult; downloadFile returns the raw Response, so the caller can read the body stream and
 * the headers itself.
 */
package app.filestorage

import app.files.Consumption
import app.files.FileCapabilities
import app.files.PublicUrl
import app.files.RainbowFileDescriptor
import app.files.Viewer
import com.torvitec.infra.rest.retrofit.Timeout
import infra.rest.listeners.RainbowResult
import java.util.concurrent.TimeUnit
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface FileApi {
    @GET("/api/rainbow/filestorage/v1.0/users/consumption")
    suspend fun getConsumption(): RainbowResult<Consumption>

    @GET("/api/rainbow/filestorage/v1.0/files/{fileId}")
    suspend fun getFile(@Path("fileId") fileId: String): RainbowResult<RainbowFileDescriptor>

    @DELETE("/api/rainbow/filestorage/v1.0/files/{fileId}")
    suspend fun deleteFile(@Path("fileId") fileId: String): RainbowResult<Unit>

    @GET("/api/rainbow/fileserver/v1.0/capabilities")
    suspend fun getCapabilities(): RainbowResult<FileCapabilities>

    /**
     * One Viewer object is sent as the body of each call.
     */
    @POST("/api/rainbow/filestorage/v1.0/files/{fileId}/viewers")
    suspend fun addViewers(@Path("fileId") fileId: String, @Body viewers: Viewer): RainbowResult<Unit>

    /**
     * The timeout is 30 seconds, given in nanoseconds.
     */
    @Timeout(unit = TimeUnit.NANOSECONDS, value = 30000000000L)
    @POST("/api/rainbow/filestorage/v1.0/files")
    suspend fun createFile(@Body createFileRequestBody: CreateFileRequestBody): RainbowResult<RainbowFileDescriptor>

    /**
     * This is 240 seconds (4 minutes) in nanoseconds, for sending the whole body in one request.
     */
    @Timeout(unit = TimeUnit.NANOSECONDS, value = 240000000000L)
    @PUT("/api/rainbow/fileserver/v1.0/files/{fileId}")
    suspend fun uploadFile(@Path("fileId") fileId: String, @Body uploadBody: RequestBody): RainbowResult<RainbowFileDescriptor>

    /**
     * 3600/15 is integer division giving 240, so this is also 240 seconds; the Long literal keeps
     * 240 * 1000000000 from overflowing Int.
     */
    @Timeout(unit = TimeUnit.NANOSECONDS, value = (3600/15 * 1000000000L))
    @PUT("/api/rainbow/fileserver/v1.0/files/{fileId}/parts/{part}")
    suspend fun uploadPart(@Path("fileId") fileId: String, @Path("part") partId: String, @Body uploadBody: RequestBody): RainbowResult<Unit>

    /**
     * The call that closes a multi-part upload gets the same 240-second limit as a single-shot
     * upload.
     */
    @Timeout(unit = TimeUnit.NANOSECONDS, value = 240000000000L)
    @PUT("/api/rainbow/fileserver/v1.0/files/{fileId}/parts/end")
    suspend fun completeUpload(@Path("fileId") fileId: String): RainbowResult<RainbowFileDescriptor>

    @GET("/api/rainbow/fileserver/v1.0/files/{fileId}/temporary-url")
    suspend fun getTemporaryUrl(@Path("fileId") fileId: String): RainbowResult<PublicUrl>

    /**
     * 60 * 4 is again 240 seconds in nanoseconds. Retrofit leaves out a null range header and a
     * null thumbnail500 query, so passing nulls fetches the whole original file.
     */
    @Timeout(unit = TimeUnit.NANOSECONDS, value = (60 * 4 * 1000000000L))
    @GET("/api/rainbow/fileserver/v1.0/files/{fileId}")
    suspend fun downloadFile(@Path("fileId") fileId: String, @Header("range") range: String?, @Query("thumbnail500") thumbnail500: Boolean? = null): Response<ResponseBody>

    /**
     * hidePurpose is a required query parameter and is sent on every copy.
     */
    @POST("/api/rainbow/filestorage/v1.0/files/{fileId}/copy")
    suspend fun copyFile(@Path("fileId") fileId: String, @Query("hidePurpose") hidePurpose: Boolean): RainbowResult<RainbowFileDescriptor>

    @PUT("/api/rainbow/filestorage/v1.0/files/{fileId}/transcribe")
    suspend fun transcribe(@Path("fileId") fileId: String, @Body generateTranscript: GenerateTranscript): RainbowResult<Unit>

    /**
     * shareExternalFile and shareFile post to the same path and differ only in the body type they
     * serialize.
     */
    @POST("/api/rainbow/fileserver/v1.0/external-storage/files/share")
    suspend fun shareExternalFile(@Body externalFile: ShareFile): RainbowResult<RainbowFileDescriptor>

    @POST("/api/rainbow/fileserver/v1.0/external-storage/files/share")
    suspend fun shareFile(@Body externalFile: ShareExternalFile): RainbowResult<RainbowFileDescriptor>
}
