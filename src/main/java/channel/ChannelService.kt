package channel

import app.channel.Channel
import infra.rest.listeners.RainbowResult
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Both calls suspend and need a coroutine; the result wraps success or failure.
 */
interface ChannelService {

	/** Returns the list of channels
	 * format: response format
	 */
	@GET("/api/rainbow/channels/v1.0/channels")
	suspend fun listChannels(
		@Query("format") format: String
	): RainbowResult<List<Channel>?>

	/** Returns the specified channel
	 * channelId: channel identifier
	 */
	@GET("/api/rainbow/channels/v1.0/channels/{channelId}")
	suspend fun getChannel(
		@Path("channelId") channelId: String
	): RainbowResult<Channel>
}
