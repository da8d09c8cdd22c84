/*
 * kotlinx.serialization reads numberE164 into normalizedNumber, which dialableNumber prefers over
 * the raw number; calledNumber is transient and set only in code. Contact treats entries with the
 * same number and type as repeats, and takes the first entry with a pbxId as the PBX number.
 */
package contact

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/** A phone number of a contact: as dialled, in E.164 when known, and its kind. */
@Serializable
class PhoneNumber(
    val number: String? = null,
    @SerialName("numberE164") val normalizedNumber: String? = null,
    val type: PhoneNumberType = PhoneNumberType.WORK,
    /** The PBX that serves the number, for a number of the company's telephony system. */
    val pbxId: String? = null,
    val shortNumber: String? = null,
    val systemId: String? = null,
    val isActive: Boolean = true
) {
    /** The number to dial: in E.164 when known. */
    val dialableNumber: String?
        get() = normalizedNumber ?: number

    /** For the user's own number, the number dialled in the call (call logs). */
    @Transient
    var calledNumber: String? = null

    /**
     * For a number with no known E.164 form; pbxId and the other fields keep their defaults.
     */
    constructor(number: String?, type: PhoneNumberType) : this(number, null, type)

    /**
     * Serialized as lowercase snake_case names, for example WORK_MOBILE as work_mobile and
     * FAX_HOME as fax_home.
     */
    @Serializable
    enum class PhoneNumberType {
        @SerialName("home") HOME,
        @SerialName("work") WORK,
        @SerialName("mobile") MOBILE,
        @SerialName("work_mobile") WORK_MOBILE,
        @SerialName("office") OFFICE,
        @SerialName("main") MAIN,
        @SerialName("company_main") COMPANY_MAIN,
        @SerialName("fax_work") FAX_WORK,
        @SerialName("fax_home") FAX_HOME,
        @SerialName("custom") CUSTOM,
        @SerialName("other") OTHER
    }
}
