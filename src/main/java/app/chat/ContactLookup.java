/*
 * Looks up one row of the contact table by jid on a connection handed in by the caller and
 * converts it into a ContactDataSource, or returns null when nothing matches. Construction fixes
 * the jid in payload; each invoke call prepares its own statement, binds the jid, resolves every
 * column index by name, reads the first row into locals and then passes them in one positional
 * constructor call. The stored file reception policy is turned back into its enum here, which is
 * the one step that can fail on data that is present but malformed. The statement is closed in a
 * finally block on every path.
 */
package app.chat;

import kotlin.jvm.internal.Intrinsics;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;
import contact.FileReceptionPolicy;
import kotlin.jvm.functions.Function1;

/**
 * Loads one contact by jid on the given SQLite connection.
 */
public final class ContactLookup implements Function1 {
    /**
     * Selector for the switch in invoke; the constructor always sets it to 0, and the switch has
     * only a default branch, so the query runs regardless.
     */
    public final int switchId;
    /**
     * The jid to search for, kept as Object and cast back to String in invoke; it may be null,
     * which the binding step handles separately.
     */
    public final Object payload;

    /**
     * Only the jid is kept; the selector is fixed at 0 for every instance built this way.
     */
    public ContactLookup(String str, ChatDatabaseImpl chatDatabaseImpl) {
        this.switchId = 0;
        this.payload = str;
    }

    /**
     * Expects an SQLiteConnection as its argument and returns a ContactDataSource or null; a wrong
     * argument type fails at the cast with ClassCastException.
     */
    @Override
    public final Object invoke(Object argument) {
        Object obj;
        // Declared outside the branch and set only when a row is found.
        FileReceptionPolicy fileReceptionPolicy;
        switch (this.switchId) {
            default:
                SQLiteConnection connection = (SQLiteConnection) argument;
                // Rejects a null connection before prepare is called, so no statement exists yet
                // that would need closing.
                Intrinsics.checkNotNullParameter(connection, "_connection");
                // Every column is fetched with SELECT *, and the indexes below are looked up by
                // name, so the mapping depends on column names, not on their order in the table.
                SQLiteStatement statement = connection.prepare("SELECT * FROM contact WHERE jid = ?");
                try {
                    // A payload of another type throws ClassCastException here, inside the try, so
                    // the finally block still closes the statement.
                    String str = (String) this.payload;
                    // A null jid binds SQL NULL; since jid = NULL is never true in SQL, that query
                    // finds no row and invoke returns null instead of throwing.
                    if (str == null) {
                        statement.bindNull(1);
                    } else {
                        statement.bindText(1, str);
                    }
                    // Each lookup throws if the named column is missing from the result, so a
                    // schema without any of these columns fails before any row is read.
                    int idColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "id");
                    int lastUpdateColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "lastUpdate");
                    // These index lookups are repeated on every invoke call; nothing keeps them
                    // between calls.
                    int isRosterColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "isRoster");
                    int showPresenceColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "showPresence");
                    int jidColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "jid");
                    int countryColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "country");
                    int languageColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "language");
                    int loginEmailColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "loginEmail");
                    int jidTelColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "jidTel");
                    int typeColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "type");
                    int isTvColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "isTv");
                    int firstNameColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "firstName");
                    int lastNameColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "lastName");
                    int pbxDisplayNameColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "pbxDisplayName");
                    int companyNameColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "companyName");
                    int companyNameOfGuestColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "companyNameOfGuest");
                    int jobTitleColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "jobTitle");
                    int titleColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "title");
                    int nicknameColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "nickname");
                    int personalPhoneNumberColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "personalPhoneNumber");
                    int mobilePhoneNumberColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "mobilePhoneNumber");
                    int officePhoneNumberColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "officePhoneNumber");
                    int workPhoneNumberColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "workPhoneNumber");
                    int personalMobilePhoneNumberColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "personalMobilePhoneNumber");
                    int emailAddressColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "emailAddress");
                    int companyIdColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "companyId");
                    int lastAvatarUpdateDateColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "lastAvatarUpdateDate");
                    int isGuestColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "isGuest");
                    int isInitializedColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "isInitialized");
                    int isTerminatedColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "isTerminated");
                    int visibilityColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "visibility");
                    // The local name is shorter than the column name string; the value read with
                    // it is passed as the supportBotAvatarId argument of the constructor.
                    int supportBotAvatarIdColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "rainbowSupportBotAvatarId");
                    // The five tag columns are read the same way and passed in order tag0 to tag4;
                    // each is independently nullable.
                    int tag0Column = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "tag0");
                    int tag1Column = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "tag1");
                    int tag2Column = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "tag2");
                    int tag3Column = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "tag3");
                    int tag4Column = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "tag4");
                    int isUserNameCustomisationAllowedColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "isUserNameCustomisationAllowed");
                    int isFileSharingAllowedColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "isFileSharingAllowed");
                    int useSpeakingTimeCustomisationAllowedColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "useSpeakingTimeCustomisationAllowed");
                    int isChangeTelephonyCustomisationAllowedColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "isChangeTelephonyCustomisationAllowed");
                    int isGifAllowedColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "isGifAllowed");
                    int isChangeSettingsCustomisationAllowedColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "isChangeSettingsCustomisationAllowed");
                    int isOverridePresenceCustomisationAllowedColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "isOverridePresenceCustomisationAllowed");
                    int isFileStorageCustomisationAllowedColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "isFileStorageCustomisationAllowed");
                    int isUserProfileCustomisationAllowedColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "isUserProfileCustomisationAllowed");
                    int isInstantMessagesCustomisationAllowedColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "isInstantMessagesCustomisationAllowed");
                    int useWebRTCAudioCustomisationAllowedColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "useWebRTCAudioCustomisationAllowed");
                    int useWebRTCVideoCustomisationAllowedColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "useWebRTCVideoCustomisationAllowed");
                    int useScreenSharingCustomisationAllowedColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "useScreenSharingCustomisationAllowed");
                    int useChannelCustomisationAllowedColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "useChannelCustomisationAllowed");
                    int useRoomCustomisationAllowedColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "useRoomCustomisationAllowed");
                    int isUseNotesCustomisationAllowedColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "isUseNotesCustomisationAllowed");
                    // This column holds the name of a FileReceptionPolicy constant as text and is
                    // read without an isNull check.
                    int fileReceptionPolicyColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "fileReceptionPolicy");
                    // step is called once, so if more than one row has this jid, only the first
                    // one returned is mapped.
                    if (statement.step()) {
                        // id, lastUpdate and type are read without isNull checks, so the code
                        // treats them as always present; every other text column goes through an
                        // isNull test and becomes Java null when the stored value is SQL NULL.
                        String id = statement.getText(idColumn);
                        long lastUpdate = statement.getLong(lastUpdateColumn);
                        // Flags are stored as integers: the long is cast to int and compared with
                        // 0, so 1 gives true, 0 gives false, and any other non-zero int also
                        // counts as true.
                        boolean isRoster = ((int) statement.getLong(isRosterColumn)) != 0;
                        boolean showPresence = ((int) statement.getLong(showPresenceColumn)) != 0;
                        // Reads the stored jid back rather than reusing payload, so the object
                        // carries the value exactly as stored.
                        String jid = statement.isNull(jidColumn) ? null : statement.getText(jidColumn);
                        String country = statement.isNull(countryColumn) ? null : statement.getText(countryColumn);
                        String language = statement.isNull(languageColumn) ? null : statement.getText(languageColumn);
                        String loginEmail = statement.isNull(loginEmailColumn) ? null : statement.getText(loginEmailColumn);
                        String jidTel = statement.isNull(jidTelColumn) ? null : statement.getText(jidTelColumn);
                        String type = statement.getText(typeColumn);
                        boolean isTv = ((int) statement.getLong(isTvColumn)) != 0;
                        String firstName = statement.isNull(firstNameColumn) ? null : statement.getText(firstNameColumn);
                        String lastName = statement.isNull(lastNameColumn) ? null : statement.getText(lastNameColumn);
                        String pbxDisplayName = statement.isNull(pbxDisplayNameColumn) ? null : statement.getText(pbxDisplayNameColumn);
                        String companyName = statement.isNull(companyNameColumn) ? null : statement.getText(companyNameColumn);
                        String companyNameOfGuest = statement.isNull(companyNameOfGuestColumn) ? null : statement.getText(companyNameOfGuestColumn);
                        String jobTitle = statement.isNull(jobTitleColumn) ? null : statement.getText(jobTitleColumn);
                        String title = statement.isNull(titleColumn) ? null : statement.getText(titleColumn);
                        String nickname = statement.isNull(nicknameColumn) ? null : statement.getText(nicknameColumn);
                        String personalPhoneNumber = statement.isNull(personalPhoneNumberColumn) ? null : statement.getText(personalPhoneNumberColumn);
                        String mobilePhoneNumber = statement.isNull(mobilePhoneNumberColumn) ? null : statement.getText(mobilePhoneNumberColumn);
                        String officePhoneNumber = statement.isNull(officePhoneNumberColumn) ? null : statement.getText(officePhoneNumberColumn);
                        String workPhoneNumber = statement.isNull(workPhoneNumberColumn) ? null : statement.getText(workPhoneNumberColumn);
                        String personalMobilePhoneNumber = statement.isNull(personalMobilePhoneNumberColumn) ? null : statement.getText(personalMobilePhoneNumberColumn);
                        String emailAddress = statement.isNull(emailAddressColumn) ? null : statement.getText(emailAddressColumn);
                        String companyId = statement.isNull(companyIdColumn) ? null : statement.getText(companyIdColumn);
                        String lastAvatarUpdateDate = statement.isNull(lastAvatarUpdateDateColumn) ? null : statement.getText(lastAvatarUpdateDateColumn);
                        boolean isGuest = ((int) statement.getLong(isGuestColumn)) != 0;
                        boolean isInitialized = ((int) statement.getLong(isInitializedColumn)) != 0;
                        boolean isTerminated = ((int) statement.getLong(isTerminatedColumn)) != 0;
                        // visibility is kept as raw text; no conversion is applied, unlike the
                        // policy column.
                        String visibility = statement.isNull(visibilityColumn) ? null : statement.getText(visibilityColumn);
                        String supportBotAvatarId = statement.isNull(supportBotAvatarIdColumn) ? null : statement.getText(supportBotAvatarIdColumn);
                        String tag0 = statement.isNull(tag0Column) ? null : statement.getText(tag0Column);
                        String tag1 = statement.isNull(tag1Column) ? null : statement.getText(tag1Column);
                        String tag2 = statement.isNull(tag2Column) ? null : statement.getText(tag2Column);
                        String tag3 = statement.isNull(tag3Column) ? null : statement.getText(tag3Column);
                        String tag4 = statement.isNull(tag4Column) ? null : statement.getText(tag4Column);
                        // The permission flags that follow are each decoded the same way as the
                        // flags above, and none of them is nullable.
                        boolean isUserNameCustomisationAllowed = ((int) statement.getLong(isUserNameCustomisationAllowedColumn)) != 0;
                        boolean isFileSharingAllowed = ((int) statement.getLong(isFileSharingAllowedColumn)) != 0;
                        boolean useSpeakingTimeCustomisationAllowed = ((int) statement.getLong(useSpeakingTimeCustomisationAllowedColumn)) != 0;
                        boolean isChangeTelephonyCustomisationAllowed = ((int) statement.getLong(isChangeTelephonyCustomisationAllowedColumn)) != 0;
                        boolean isGifAllowed = ((int) statement.getLong(isGifAllowedColumn)) != 0;
                        boolean isChangeSettingsCustomisationAllowed = ((int) statement.getLong(isChangeSettingsCustomisationAllowedColumn)) != 0;
                        boolean isOverridePresenceCustomisationAllowed = ((int) statement.getLong(isOverridePresenceCustomisationAllowedColumn)) != 0;
                        boolean isFileStorageCustomisationAllowed = ((int) statement.getLong(isFileStorageCustomisationAllowedColumn)) != 0;
                        boolean isUserProfileCustomisationAllowed = ((int) statement.getLong(isUserProfileCustomisationAllowedColumn)) != 0;
                        boolean isInstantMessagesCustomisationAllowed = ((int) statement.getLong(isInstantMessagesCustomisationAllowedColumn)) != 0;
                        boolean useWebRTCAudioCustomisationAllowed = ((int) statement.getLong(useWebRTCAudioCustomisationAllowedColumn)) != 0;
                        boolean useWebRTCVideoCustomisationAllowed = ((int) statement.getLong(useWebRTCVideoCustomisationAllowedColumn)) != 0;
                        boolean useScreenSharingCustomisationAllowed = ((int) statement.getLong(useScreenSharingCustomisationAllowedColumn)) != 0;
                        boolean useChannelCustomisationAllowed = ((int) statement.getLong(useChannelCustomisationAllowedColumn)) != 0;
                        boolean useRoomCustomisationAllowed = ((int) statement.getLong(useRoomCustomisationAllowedColumn)) != 0;
                        boolean isUseNotesCustomisationAllowed = ((int) statement.getLong(isUseNotesCustomisationAllowedColumn)) != 0;
                        // getText is called without an isNull check, and the result is checked for
                        // null just below before it reaches valueOf.
                        String policyName = statement.getText(fileReceptionPolicyColumn);
                        // A null policy name fails here with a named check instead of inside
                        // valueOf, still within the try so the statement is closed.
                        Intrinsics.checkNotNullParameter(policyName, "policy");
                        // valueOf matches the text against constant names exactly, including
                        // letter case, and throws IllegalArgumentException for any other text, so
                        // one row with an unknown policy name makes the whole lookup fail rather
                        // than return null.
                        fileReceptionPolicy = FileReceptionPolicy.valueOf(policyName);
                        // Arguments are positional and follow the ContactDataSource parameter
                        // order; adding a column means adding its index lookup, its read and its
                        // argument at the matching position.
                        obj = new ContactDataSource(id, lastUpdate, isRoster, showPresence, jid, country, language, loginEmail, jidTel, type, isTv, firstName, lastName, pbxDisplayName, companyName, companyNameOfGuest, jobTitle, title, nickname, personalPhoneNumber, mobilePhoneNumber, officePhoneNumber, workPhoneNumber, personalMobilePhoneNumber, emailAddress, companyId, lastAvatarUpdateDate, isGuest, isInitialized, isTerminated, visibility, supportBotAvatarId, tag0, tag1, tag2, tag3, tag4, isUserNameCustomisationAllowed, isFileSharingAllowed, useSpeakingTimeCustomisationAllowed, isChangeTelephonyCustomisationAllowed, isGifAllowed, isChangeSettingsCustomisationAllowed, isOverridePresenceCustomisationAllowed, isFileStorageCustomisationAllowed, isUserProfileCustomisationAllowed, isInstantMessagesCustomisationAllowed, useWebRTCAudioCustomisationAllowed, useWebRTCVideoCustomisationAllowed, useScreenSharingCustomisationAllowed, useChannelCustomisationAllowed, useRoomCustomisationAllowed, isUseNotesCustomisationAllowed, fileReceptionPolicy);
                    } else {
                        // A jid with no matching row, including a null jid, ends here.
                        obj = null;
                    }
                    // The return happens inside try, so finally closes the statement after the
                    // object is built and before the caller gets it.
                    return obj;
                } finally {
                    // This close runs on success, on a null result and on every exception thrown
                    // after prepare, including a failed policy conversion.
                    statement.close();
                }
        }
    }

}
