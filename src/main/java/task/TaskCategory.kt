/*
 * Task category with an id, a name and an optional hexadecimal colour string.
 */
package task

data class TaskCategory(
    val categoryId: String,
    val categoryName: String,
    val colorHexadecimal: String?,
)
