/*
 * Declares a Retrofit suspend call that fetches a group's count of unacknowledged missed call-log
 * entries.
 */
package calllogs

import infra.rest.listeners.RainbowResult
import retrofit2.http.GET
import retrofit2.http.Path

interface CallLogApi {

    @GET("/api/rainbow/calllog/v1.0/groups/{groupId}/entries/count?status=missed&acknowledged=false")
    suspend fun getMissedCount(@Path("groupId") groupId: String): RainbowResult<GroupMissedCounter>
}
