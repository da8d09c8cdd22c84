/*
 * Holds the connected user's company as deserialised from the REST API, and can refresh itself in
 * place from another fetched copy.
 */
package app.status

import kotlinx.serialization.Serializable

/**
 * The connected user's company, as GET /api/rainbow/enduser/v1.0/companies/{companyId} returns it.
 */
@Serializable
class Company(
    var id: String = "",
    var companyName: String? = null,
    var pushDisabled: Boolean = false,
    var isMonitoringEnabled: Boolean = false,
) {
    /**
     * Copies the fields of a fetched company into this one.
     */
    fun update(other: Company?) {
        // A null argument leaves every field unchanged, so a failed fetch does not wipe the known
        // company.
        if (other == null) return
        id = other.id
        companyName = other.companyName
        pushDisabled = other.pushDisabled
        isMonitoringEnabled = other.isMonitoringEnabled
    }
}
