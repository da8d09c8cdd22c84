package tasks

import kotlinx.serialization.Serializable

/**
 * Only properties may be absent, and it then decodes as null.
 */
@Serializable
class TaskCategoryResponse(
    val category: String,
    val categoryId: String,
    val list: List<Todo>,
    val properties: TaskCategoryProperties? = null
)
