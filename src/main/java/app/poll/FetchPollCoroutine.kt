/*
 * Fetches one poll from the schedule service, looks up the matching room entry on success, and
 * returns the raw result to the caller.
 */
package app.poll

import app.network.api.RetrofitBuilder
import infra.rest.listeners.RainbowResult
import kotlinx.coroutines.coroutineScope
import logging.Logger

internal suspend fun PollManager.fetchPollCoroutine(pollId: String, roomId: String): RainbowResult<*> = coroutineScope {
  val pollResult = RetrofitBuilder.scheduleService.getPoll(pollId)
  if (pollResult.isSuccess) {
    pollResult.value.run {
      val roomPolls = polls.find { it.roomId == roomId }
    }
  }
  // Logs only when the result carries an error, and the result is returned either way.
  pollResult.error?.also { Logger.error("PollMgr", "Fetch poll error : $it") }
  pollResult
}
