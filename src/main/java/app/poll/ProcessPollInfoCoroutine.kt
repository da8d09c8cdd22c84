package app.poll

import com.torvitec.infra.xmpp.packetextension.room.PollInfoExtension
import kotlinx.coroutines.CoroutineScope

// Coroutine body that fetches the poll announced by the extension.
fun PollManager.processPollInfoCoroutine(pollInfo: PollInfoExtension): suspend CoroutineScope.() -> Unit = {
  val pollId = pollInfo.pollId
  val roomId = pollInfo.roomId
  fetchPollCoroutine(
    pollId,
    roomId
  )
}
