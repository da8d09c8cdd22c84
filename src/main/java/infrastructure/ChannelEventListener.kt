/*
 * A subscription reports a ChannelItem2, while creation and deletion report the Channel itself.
 */
package infrastructure

import app.channel.Channel
import app.channel.ChannelItem2

/**
 * Told by the channel manager of channels added, deleted or subscribed to.
 */
interface ChannelEventListener {
    fun onSubscribe(item: ChannelItem2)

    fun onNewChannel(channel: Channel)

    fun onDeleteChannel(channel: Channel)
}
