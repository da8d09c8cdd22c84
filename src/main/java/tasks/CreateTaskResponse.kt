package tasks

import kotlinx.serialization.Serializable

@Serializable
class CreateTaskResponse(
    val category: String,
    val todo: Todo,
){
    init {
        todo.content.category = category
    }
}
