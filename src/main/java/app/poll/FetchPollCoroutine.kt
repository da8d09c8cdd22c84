package app.poll

import androidx.datastore.preferences.protobuf.v0_2
import app.network.api.RetrofitBuilder
import infra.rest.listeners.RainbowResult
import kotlinx.coroutines.coroutineScope

/**
 * Returns the REST result unchanged, success or failure, so callers can inspect it; an error is
 * only logged here.
 */
internal suspend fun PollManager.fetchPollCoroutine(pollId: String, roomId: String): RainbowResult<*> = coroutineScope {
  val pollResult = RetrofitBuilder.scheduleService.getPoll(pollId)
  if (pollResult.isSuccess) {
    pollResult.value.run {
      val roomPolls = polls.find { it.roomId == roomId }
    }
  }
  pollResult.error?.also { v0_2.c("Fetch poll error : ", it, "PollMgr") }
  pollResult
}
