package tasks

import infra.rest.listeners.RainbowResult
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface TaskService {

    /**
     * Listing and creating share one path; only the HTTP verb and body differ.
     */
    @GET("/api/rainbow/enduser/v1.0/users/{userId}/todos")
    suspend fun getTodos(@Path("userId") userId: String, @Query("category") category: String?): RainbowResult<FetchTasksResponse>

    @POST("/api/rainbow/enduser/v1.0/users/{userId}/todos")
    suspend fun addTodo(@Path("userId") userId: String, @Body body: AddTaskBody): RainbowResult<CreateTaskResponse>

    /** Updates one task: its category and the fields of the given content; answered as a creation is. */
    @PUT("/api/rainbow/enduser/v1.0/users/{userId}/todos/{todoId}")
    suspend fun updateTodo(@Path("userId") userId: String, @Path("todoId") todoId: String, @Body body: AddTaskBody): RainbowResult<CreateTaskResponse>
}
