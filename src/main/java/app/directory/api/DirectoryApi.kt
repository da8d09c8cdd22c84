package app.directory.api

import contact.Contact
import contact.DirectoryInfo
import contact.Office365User
import infra.rest.listeners.RainbowResult
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Directory and user search API DSL.
 */
interface DirectoryApi {

    /**
     * **GET** `/api/rainbow/enduser/v1.0/users/networks?format=full`
     *
     * Retrieve information about all users who belong to the same networks as the connected user.
     */
    @GET("/api/rainbow/enduser/v1.0/users/networks?format=full")
    suspend fun getNetworks(): RainbowResult<List<Contact>>

    /**
     * **POST** `/api/rainbow/enduser/v1.0/users/ids`
     *
     * Search users by their internal IDs.
     */
    @POST("/api/rainbow/enduser/v1.0/users/ids")
    suspend fun searchByIds(@Body request: SearchByIdsRequest): RainbowResult<List<Contact>>

    /**
     * **POST** `/api/rainbow/enduser/v1.0/users/jids`
     *
     * Search users by their XMPP JIDs.
     */
    @POST("/api/rainbow/enduser/v1.0/users/jids")
    suspend fun searchByJids(@Body request: SearchByJidsRequest): RainbowResult<List<Contact>>

    /**
     * **POST** `/api/rainbow/enduser/v1.0/users/loginemails`
     *
     * Search users by their login email addresses.
     */
    @POST("/api/rainbow/enduser/v1.0/users/loginemails")
    suspend fun searchByEmails(@Body request: SearchByEmailsRequest): RainbowResult<List<Contact>>

    /**
     * **GET** `/api/rainbow/enduser/v1.0/users/jids/{jid}`
     *
     * Retrieve information about a specific user using their XMPP JID.
     */
    @GET("/api/rainbow/enduser/v1.0/users/jids/{jid}")
    suspend fun getUserByJid(@Path("jid") jid: String): RainbowResult<Contact>

    /**
     * **GET** `/api/rainbow/directory/v1.0/entries/{entryId}?format={format}`
     *
     * Retrieve information about a specific directory entry using its ID
     */
    @GET("/api/rainbow/directory/v1.0/entries/{entryId}")
    suspend fun getDirectoryEntry(@Path("entryId") entryId: String, @Query("format") format: String): RainbowResult<DirectoryInfo>

    /**
     * **GET** `/api/rainbow/directory/v1.0/entries?format=full&limit=1000&type=all&view=personal`
     * Retrieve information about all entries in the connected user's personal directory.
     */
    @GET("/api/rainbow/directory/v1.0/entries?format=full&limit=1000&type=all&view=personal")
    suspend fun getDirectoryEntries(): RainbowResult<List<DirectoryInfo>>

    /**
     * **GET** `/api/rainbow/search/v1.0/phone-numbers/{number}/users`
     *
     * Search for users based on a phone number.
     */
    @GET("/api/rainbow/search/v1.0/phone-numbers/{number}/users")
    suspend fun getUsersByPhoneNumber(@Path("number") number: String): RainbowResult<Contact>


    /**
     * **GET** `/api/rainbow/office365/v1.0/users/details/{oid}`
     * Retrieve Office 365 details of a user from its OID.
     */
    @GET("/api/rainbow/office365/v1.0/users/details/{oid}")
    suspend fun getOffice365User(@Path("oid") oid: String): RainbowResult<Office365User>
}
