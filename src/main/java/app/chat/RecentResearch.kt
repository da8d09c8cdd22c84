package app.chat

/**
 * Row of the recent_research table; an id of 0 lets SQLite pick the next one.
 */
data class RecentResearch(val id: Long, val research: String)
