/*
 * Declares Retrofit GET endpoints for rooms and room lobbies as suspend functions, each returning
 * its response body wrapped in RainbowResult. Extra query parameters are passed in a map, and room
 * ids or JIDs are inserted into the URL path.
 */
package app.room

import app.room2.Room
import infra.rest.listeners.RainbowResult
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

interface RoomService {


    @Serializable
    @SerialName("com.torvitec.infra.rest.room.RoomService.FetchRoomsData")
    data class FetchRoomsData(
        val data: List<Room> = emptyList(),
        val total: Int = 0
    )


    /**
     * Every field defaults to an empty string, so a JSON object that is missing any of these keys
     * still decodes.
     */
    @Serializable
    @SerialName("com.torvitec.infra.rest.room.RoomService.DialInNumber")
    class DialInNumber(
        val location: String = "",
        val locationcode: String = "",
        val number: String = "",
        val numberE164: String = ""
    ) {

        // Two dial-in numbers are equal when their E.164 numbers match
        override fun equals(other: Any?): Boolean {
            // A null or non-DialInNumber argument makes o null, and because numberE164 is a
            // non-null String the comparison then yields false; two numbers with the same
            // numberE164 but different locations count as equal.
            val o = other as? DialInNumber
            return numberE164 == o?.numberE164
        }

        /**
         * Hashes only numberE164, matching equals, so equal numbers always share a hash code.
         */
        override fun hashCode(): Int {
            return (numberE164?.hashCode() ?: 0)
        }

        override fun toString(): String {
            return "DialInNumber(location=$location, locationcode=$locationcode, number=$number, numberE164=$numberE164)"
        }
    }


    /**
     * Retrofit adds one status query parameter for each list element, alongside the map entries.
     */
    @GET("/api/rainbow/enduser/v1.0/rooms")
    suspend fun getRooms(
        @QueryMap queryParams: Map<String, String>,
        @Query("status") status: List<String>
    ): RainbowResult<FetchRoomsData>


    @GET("/api/rainbow/enduser/v1.0/rooms/{roomId}")
    suspend fun getRoom(
        @Path("roomId") roomId: String,
        @QueryMap queryParams: Map<String, String>
    ): RainbowResult<Room>


    @GET("/api/rainbow/enduser/v1.0/rooms/jids/{jid}")
    suspend fun getRoomByJid(
        @Path("jid") jid: String,
        @QueryMap queryParams: Map<String, String>
    ): RainbowResult<Room?>


    @GET("/api/rainbow/enduser/v1.0/rooms/lobbies/managed")
    suspend fun getManagedLobbies(
    ): RainbowResult<List<RoomLobbyResponse>?>


    @GET("/api/rainbow/enduser/v1.0/rooms/lobbies/status")
    suspend fun getLobbiesStatus(
    ): RainbowResult<List<RoomUserLobby>>


    @GET("/api/rainbow/enduser/v1.0/rooms/{roomId}/lobbies/pending")
    suspend fun getPendingLobbies(
        @Path("roomId") roomId: String,
    ): RainbowResult<RoomLobbyResponse?>


}
