package tasks

import app.pin.Task
import kotlinx.serialization.Serializable

/**
 * A two-argument call picks the secondary constructor (position 0), but decoding uses the primary
 * one, so a missing position stays null.
 */
@Serializable
class AddTaskBody(
    val category: String,
    val content: Task,
    val position: Int? = null
) {
    // New tasks are added at the first position
    constructor(category: String, content: Task) : this(category, content, 0)
}
