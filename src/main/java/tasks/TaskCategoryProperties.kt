/*
 * Display properties of a task category, holding only a required color string.
 */
package tasks

import kotlinx.serialization.Serializable

@Serializable
data class TaskCategoryProperties(
    val color: String
)
