/*
 * Fetches the channel named by the item's topic and hands it to the listener only on success.
 */
package app.channel

class ProcessItemEvent(
    private val mgr: ChannelManager,
    private val item: ChannelItem2,
    private val listener: ChannelItemListener
) {
    suspend operator fun invoke() {
        val result = mgr.fetchChannelById(item.topic)
        if (result.isSuccess) {
            listener.onChannelItemUpdated(result.value)
        }
    }
}
