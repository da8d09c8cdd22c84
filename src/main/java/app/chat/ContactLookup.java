package app.chat;

import androidx.datastore.preferences.protobuf.n1_2;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;
import contact.FileReceptionPolicy;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Callback passed a SQLite connection (mode 0) or an opened database (mode 1); switchId picks
 * which body runs and fixes how payload is cast, so each constructor must set both together.
 */
public final class ContactLookup implements Function1 {
    // 0: loads a contact by jid, 1: hands the opened database to the holder
    public final int switchId;
    public final Object payload;

    /**
     * The ChatDatabaseImpl argument is not kept; only the jid string is stored, and it may be
     * null.
     */
    public ContactLookup(String str, ChatDatabaseImpl chatDatabaseImpl) {
        this.switchId = 0;
        this.payload = str;
    }

    @Override
    public final Object invoke(Object argument) {
        Object obj;
        FileReceptionPolicy fileReceptionPolicy;
        // Any switchId other than 0 takes the default branch, so a new mode must get its own case
        // before default.
        switch (this.switchId) {
            case 0:
                SQLiteConnection connection = (SQLiteConnection) argument;
                od.l_2.e(connection, "_connection");
                // The query is prepared fresh on every call and closed in the finally block, so a
                // statement never outlives this invocation.
                SQLiteStatement statement = connection.prepare("SELECT * FROM contact WHERE jid = ?");
                try {
                    String str = (String) this.payload;
                    // A null jid is bound as SQL NULL, and "jid = NULL" matches no row in SQLite,
                    // so a null payload always yields a null result rather than an error.
                    if (str == null) {
                        statement.bindNull(1);
                    } else {
                        statement.bindText(1, str);
                    }
                    // Column indexes are resolved by name once per call, so the reads below do not
                    // depend on column order in the table; a renamed column fails here, before any
                    // row is read.
                    int idColumn = n1_2.d(statement, "id");
                    int lastUpdateColumn = n1_2.d(statement, "lastUpdate");
                    int isRosterColumn = n1_2.d(statement, "isRoster");
                    int showPresenceColumn = n1_2.d(statement, "showPresence");
                    int jidColumn = n1_2.d(statement, "jid");
                    int countryColumn = n1_2.d(statement, "country");
                    int languageColumn = n1_2.d(statement, "language");
                    int loginEmailColumn = n1_2.d(statement, "loginEmail");
                    int jidTelColumn = n1_2.d(statement, "jidTel");
                    int typeColumn = n1_2.d(statement, "type");
                    int isTvColumn = n1_2.d(statement, "isTv");
                    int firstNameColumn = n1_2.d(statement, "firstName");
                    int lastNameColumn = n1_2.d(statement, "lastName");
                    int pbxDisplayNameColumn = n1_2.d(statement, "pbxDisplayName");
                    int companyNameColumn = n1_2.d(statement, "companyName");
                    int companyNameOfGuestColumn = n1_2.d(statement, "companyNameOfGuest");
                    int jobTitleColumn = n1_2.d(statement, "jobTitle");
                    int titleColumn = n1_2.d(statement, "title");
                    int nicknameColumn = n1_2.d(statement, "nickname");
                    int personalPhoneNumberColumn = n1_2.d(statement, "personalPhoneNumber");
                    int mobilePhoneNumberColumn = n1_2.d(statement, "mobilePhoneNumber");
                    int officePhoneNumberColumn = n1_2.d(statement, "officePhoneNumber");
                    int workPhoneNumberColumn = n1_2.d(statement, "workPhoneNumber");
                    int personalMobilePhoneNumberColumn = n1_2.d(statement, "personalMobilePhoneNumber");
                    int emailAddressColumn = n1_2.d(statement, "emailAddress");
                    int companyIdColumn = n1_2.d(statement, "companyId");
                    int lastAvatarUpdateDateColumn = n1_2.d(statement, "lastAvatarUpdateDate");
                    int isGuestColumn = n1_2.d(statement, "isGuest");
                    int isInitializedColumn = n1_2.d(statement, "isInitialized");
                    int isTerminatedColumn = n1_2.d(statement, "isTerminated");
                    int visibilityColumn = n1_2.d(statement, "visibility");
                    int supportBotAvatarIdColumn = n1_2.d(statement, "rainbowSupportBotAvatarId");
                    int tag0Column = n1_2.d(statement, "tag0");
                    int tag1Column = n1_2.d(statement, "tag1");
                    int tag2Column = n1_2.d(statement, "tag2");
                    int tag3Column = n1_2.d(statement, "tag3");
                    int tag4Column = n1_2.d(statement, "tag4");
                    int isUserNameCustomisationAllowedColumn = n1_2.d(statement, "isUserNameCustomisationAllowed");
                    int isFileSharingAllowedColumn = n1_2.d(statement, "isFileSharingAllowed");
                    int useSpeakingTimeCustomisationAllowedColumn = n1_2.d(statement, "useSpeakingTimeCustomisationAllowed");
                    int isChangeTelephonyCustomisationAllowedColumn = n1_2.d(statement, "isChangeTelephonyCustomisationAllowed");
                    int isGifAllowedColumn = n1_2.d(statement, "isGifAllowed");
                    int isChangeSettingsCustomisationAllowedColumn = n1_2.d(statement, "isChangeSettingsCustomisationAllowed");
                    int isOverridePresenceCustomisationAllowedColumn = n1_2.d(statement, "isOverridePresenceCustomisationAllowed");
                    int isFileStorageCustomisationAllowedColumn = n1_2.d(statement, "isFileStorageCustomisationAllowed");
                    int isUserProfileCustomisationAllowedColumn = n1_2.d(statement, "isUserProfileCustomisationAllowed");
                    int isInstantMessagesCustomisationAllowedColumn = n1_2.d(statement, "isInstantMessagesCustomisationAllowed");
                    int useWebRTCAudioCustomisationAllowedColumn = n1_2.d(statement, "useWebRTCAudioCustomisationAllowed");
                    int useWebRTCVideoCustomisationAllowedColumn = n1_2.d(statement, "useWebRTCVideoCustomisationAllowed");
                    int useScreenSharingCustomisationAllowedColumn = n1_2.d(statement, "useScreenSharingCustomisationAllowed");
                    int useChannelCustomisationAllowedColumn = n1_2.d(statement, "useChannelCustomisationAllowed");
                    int useRoomCustomisationAllowedColumn = n1_2.d(statement, "useRoomCustomisationAllowed");
                    int isUseNotesCustomisationAllowedColumn = n1_2.d(statement, "isUseNotesCustomisationAllowed");
                    int fileReceptionPolicyColumn = n1_2.d(statement, "fileReceptionPolicy");
                    // Only the first row is read; if several contacts share the jid, the rest are
                    // ignored. With no row the result is null.
                    if (statement.step()) {
                        // id, lastUpdate, type, the boolean flags and the policy are read without
                        // isNull checks, so these columns are treated as never null; every other
                        // text column maps NULL to Java null.
                        String id = statement.getText(idColumn);
                        long lastUpdate = statement.getLong(lastUpdateColumn);
                        // Booleans are stored as integers; any nonzero value reads as true, so 0
                        // is false and 1 or 2 are true.
                        boolean isRoster = ((int) statement.getLong(isRosterColumn)) != 0;
                        boolean showPresence = ((int) statement.getLong(showPresenceColumn)) != 0;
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
                        String visibility = statement.isNull(visibilityColumn) ? null : statement.getText(visibilityColumn);
                        String supportBotAvatarId = statement.isNull(supportBotAvatarIdColumn) ? null : statement.getText(supportBotAvatarIdColumn);
                        String tag0 = statement.isNull(tag0Column) ? null : statement.getText(tag0Column);
                        String tag1 = statement.isNull(tag1Column) ? null : statement.getText(tag1Column);
                        String tag2 = statement.isNull(tag2Column) ? null : statement.getText(tag2Column);
                        String tag3 = statement.isNull(tag3Column) ? null : statement.getText(tag3Column);
                        String tag4 = statement.isNull(tag4Column) ? null : statement.getText(tag4Column);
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
                        // The policy is stored as the enum constant name, so renaming a
                        // FileReceptionPolicy constant makes existing rows fail in valueOf with
                        // IllegalArgumentException.
                        String policyName = statement.getText(fileReceptionPolicyColumn);
                        od.l_2.e(policyName, "policy");
                        fileReceptionPolicy = FileReceptionPolicy.valueOf(policyName);
                        // The argument order must match the ContactDataSource constructor exactly;
                        // most neighbours share a type, so a swap compiles and goes unnoticed.
                        obj = new ContactDataSource(id, lastUpdate, isRoster, showPresence, jid, country, language, loginEmail, jidTel, type, isTv, firstName, lastName, pbxDisplayName, companyName, companyNameOfGuest, jobTitle, title, nickname, personalPhoneNumber, mobilePhoneNumber, officePhoneNumber, workPhoneNumber, personalMobilePhoneNumber, emailAddress, companyId, lastAvatarUpdateDate, isGuest, isInitialized, isTerminated, visibility, supportBotAvatarId, tag0, tag1, tag2, tag3, tag4, isUserNameCustomisationAllowed, isFileSharingAllowed, useSpeakingTimeCustomisationAllowed, isChangeTelephonyCustomisationAllowed, isGifAllowed, isChangeSettingsCustomisationAllowed, isOverridePresenceCustomisationAllowed, isFileStorageCustomisationAllowed, isUserProfileCustomisationAllowed, isInstantMessagesCustomisationAllowed, useWebRTCAudioCustomisationAllowed, useWebRTCVideoCustomisationAllowed, useScreenSharingCustomisationAllowed, useChannelCustomisationAllowed, useRoomCustomisationAllowed, isUseNotesCustomisationAllowed, fileReceptionPolicy);
                    } else {
                        obj = null;
                    }
                    // Returning inside try still runs the finally, so the statement is closed
                    // after the row is copied out into plain values.
                    return obj;
                } finally {
                    statement.close();
                }
            default:
                // Mode 1 stores the supplied database in the holder's g field and returns Unit; it
                // does no query.
                z2.s_2 databaseHolder = (z2.s_2) this.payload;
                i3.b_2 database = (i3.b_2) argument;
                od.l_2.e(database, "db");
                databaseHolder.g = database;
                return Unit.INSTANCE;
        }
    }

    /**
     * Mode 1 constructor; the payload holds the holder that receives the database.
     */
    public ContactLookup(z2.s_2 databaseHolder) {
        this.switchId = 1;
        this.payload = databaseHolder;
    }
}
