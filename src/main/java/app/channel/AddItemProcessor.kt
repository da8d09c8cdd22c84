package app.channel

import infrastructure.Infrastructure
import kotlinx.coroutines.coroutineScope

class AddItemProcessor(
    private val mgr: ChannelManager,
    private val state: ChannelItem2,
    private val channel: Channel,
    private val silent: Boolean
) {
    /**
     * Owner info is filled before the item is put into its channel (replacing an earlier version of
     * it), so listeners see the complete item.
     */
    suspend operator fun invoke() {
        coroutineScope { FillMessageInfo(mgr, state).invoke(this) }
        channel.items.items.removeIf { it.name == state.name }
        channel.items.add(state)
        mgr.notifyListeners()
        // Only for items not posted by the current user
        if (!silent && state.owner != Infrastructure.InstanceHolder.getInstance().userMgr.user) {
            for (listener in mgr.deletionListeners) {
                listener.onSubscribe(state)
            }
        }
    }
}
