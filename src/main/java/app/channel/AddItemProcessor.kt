package app.channel

import infrastructure.Infrastructure
import kotlinx.coroutines.coroutineScope

class AddItemProcessor(
    private val mgr: ChannelManager,
    private val state: ChannelItem2,
    private val channelItem: ChannelItem,
    private val silent: Boolean
) {
    /**
     * Owner info is filled before pending changes are applied, so listeners see the complete item.
     */
    suspend operator fun invoke() {
        coroutineScope { FillMessageInfo(mgr, state).invoke(this) }
        channelItem.applyPending()
        mgr.notifyListeners()
        // Only for visible items not posted by the current user
        if (!silent && state.owner != Infrastructure.getInstance().getUserMgr().getUserInfo() && !channelItem.isHidden()) {
            for (listener in mgr.getDeletionListeners()) {
                listener::class.java
            }
        }
    }
}
