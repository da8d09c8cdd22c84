package tasks

import kotlinx.serialization.Serializable

@Serializable
class FetchTasksResponse(
    val todos: List<TaskCategoryResponse>
)
