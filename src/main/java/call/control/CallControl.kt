/*
 * Declares what a call control object exposes: read-only values such as callee, host, priority and
 * owner, setters for caller, display name, features, region, status, topic and labels, and a clear
 * operation.
 */
package call.control

import app.rest.profile.Feature

interface CallControl {
    val callerId: String?
    val callee: String
    fun setCallerId(param: String)
    fun setDisplayName(param: String)
    fun setNumber(param: String)
    fun setSubject(param: String)
    val host: String
    fun setEnabled(param: Boolean)
    fun setFeatures(param: List<Feature>)
    fun setRegion(param: String)
    fun setStatus(param: String)
    fun setOwner(param: String)
    fun setNote(param: String)
    val priority: String
    fun setFavoriteFeatures(param: List<Feature>)
    val owner: String?
    fun setTopic(param: String)
    val topic: String?
    fun setLabel(param: String)
    fun setTag(param: String)
    fun clear()
    fun getDisplayName(): String
    fun getRegion(): String
}
