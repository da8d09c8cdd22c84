/*
 * Groups small static helpers: a log line of a contact's customisation flags, a bracketed
 * comma-separated rendering of a list, and a replacement of an ArrayItemList's items.
 */
package app.util

import contact.Contact
import list.ArrayItemList

object SessionUtils {
    /** The user's customisation flags, for the log. */
    @JvmStatic
    fun customizationFlagsToString(contact: Contact): String = with(contact) {
        "userName=$isUserNameCustomisationAllowed fileSharing=$isFileSharingAllowed speakingTime=$useSpeakingTimeCustomisationAllowed " +
            "telephony=$isChangeTelephonyCustomisationAllowed gif=$isGifAllowed settings=$isChangeSettingsCustomisationAllowed " +
            "overridePresence=$isOverridePresenceCustomisationAllowed fileStorage=$isFileStorageCustomisationAllowed " +
            "userProfile=$isUserProfileCustomisationAllowed instantMessages=$isInstantMessagesCustomisationAllowed " +
            "webRTCAudio=$useWebRTCAudioCustomisationAllowed webRTCVideo=$useWebRTCVideoCustomisationAllowed " +
            "screenSharing=$useScreenSharingCustomisationAllowed channel=$useChannelCustomisationAllowed " +
            "room=$useRoomCustomisationAllowed notes=$isUseNotesCustomisationAllowed"
    }

    /** The items of [list], one after the other, for the log. */
    @JvmStatic
    fun formatParticipants(list: List<*>): String = list.joinToString(", ", "[", "]")

    /** Replaces the content of [list] by [items] (none: empty). */
    @JvmStatic
    fun <T> replaceItems(list: ArrayItemList<T>, items: List<T>?) {
        // A null list empties the target rather than leaving it unchanged.
        list.replaceAll(items ?: emptyList())
    }
}
