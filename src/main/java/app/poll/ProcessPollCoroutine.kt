package app.poll

import com.torvitec.infra.xmpp.packetextension.managementreceipt.PollExtension
import kotlinx.coroutines.CoroutineScope

// Coroutine body that fetches the poll referenced by the management extension.
fun PollManager.processPollCoroutine(pollExt: PollExtension): suspend CoroutineScope.() -> Unit = {
  val pollId = pollExt.pollId
  val roomId = pollExt.roomId
  if (pollId != null && roomId != null) {
    fetchPollCoroutine(
      pollId,
      roomId
    )
  }
}
