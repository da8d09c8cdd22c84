/*
 * ChannelUpdate carries a change's channel id, optional descriptor id and integer state for
 * onChannelChange.
 */
package app.channel

class ChannelUpdate(val channelId: String?) {

    var descriptorId: String? = null

    var state: Int = 0
}
