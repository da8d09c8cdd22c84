/*
 * Reads every row of the contact table into a list of ContactDataSource objects, and runs as a
 * Function1 that receives an open SQLiteConnection. invoke prepares one SELECT *, finds the
 * position of each of the 54 named columns once, then steps through the rows. For each row it
 * converts every column and passes the values, in a fixed positional order, to the
 * ContactDataSource constructor. The method owns the prepared statement and closes it in a finally
 * block, so it is released whether the read completes or throws.
 */
package app.chat;

import kotlin.jvm.internal.Intrinsics;
import java.util.ArrayList;

import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;
import androidx.sqlite.SQLiteConnection;
import contact.FileReceptionPolicy;
import kotlin.jvm.functions.Function1;

public final class ContactListReader implements Function1 {
    @Override
    public final Object invoke(Object connection) {
        // The argument is typed Object because Function1 is used raw, so anything other than a
        // SQLiteConnection fails here with ClassCastException, and a null argument is rejected by
        // the check on the next line.
        SQLiteConnection sqliteStatement = (SQLiteConnection) connection;
        Intrinsics.checkNotNullParameter(sqliteStatement, "_connection");
        String sql = "SELECT * FROM contact";
        String str = sql;
        // prepare is called outside the try, so if preparing fails there is no statement to close;
        // once it succeeds, closing the statement is this method's job.
        SQLiteStatement prepare = sqliteStatement.prepare(str);
        try {
            // Column positions are looked up by name rather than assumed, so the code does not
            // depend on the column order of the table. A missing column makes
            // getColumnIndexOrThrow throw before any row is read, and the finally block still
            // closes the statement.
            int columnIndexOf = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "id");
            int columnIndexOf2 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "lastUpdate");
            int columnIndexOf3 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "isRoster");
            int columnIndexOf4 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "showPresence");
            int columnIndexOf5 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "jid");
            int columnIndexOf6 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "country");
            int columnIndexOf7 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "language");
            int columnIndexOf8 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "loginEmail");
            int columnIndexOf9 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "jidTel");
            int columnIndexOf10 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "type");
            int columnIndexOf11 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "isTv");
            int columnIndexOf12 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "firstName");
            int columnIndexOf13 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "lastName");
            int columnIndexOf14 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "pbxDisplayName");
            int columnIndexOf15 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "companyName");
            int columnIndexOf16 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "companyNameOfGuest");
            int columnIndexOf17 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "jobTitle");
            int columnIndexOf18 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "title");
            int columnIndexOf19 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "nickname");
            int columnIndexOf20 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "personalPhoneNumber");
            int columnIndexOf21 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "mobilePhoneNumber");
            int columnIndexOf22 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "officePhoneNumber");
            int columnIndexOf23 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "workPhoneNumber");
            int columnIndexOf24 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "personalMobilePhoneNumber");
            int columnIndexOf25 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "emailAddress");
            int columnIndexOf26 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "companyId");
            int columnIndexOf27 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "lastAvatarUpdateDate");
            int columnIndexOf28 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "isGuest");
            int columnIndexOf29 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "isInitialized");
            int columnIndexOf30 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "isTerminated");
            int columnIndexOf31 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "visibility");
            int columnIndexOf32 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "rainbowSupportBotAvatarId");
            int columnIndexOf33 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "tag0");
            int columnIndexOf34 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "tag1");
            int columnIndexOf35 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "tag2");
            int columnIndexOf36 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "tag3");
            int columnIndexOf37 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "tag4");
            int columnIndexOf38 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "isUserNameCustomisationAllowed");
            int columnIndexOf39 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "isFileSharingAllowed");
            int columnIndexOf40 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "useSpeakingTimeCustomisationAllowed");
            int columnIndexOf41 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "isChangeTelephonyCustomisationAllowed");
            int columnIndexOf42 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "isGifAllowed");
            int columnIndexOf43 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "isChangeSettingsCustomisationAllowed");
            int columnIndexOf44 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "isOverridePresenceCustomisationAllowed");
            int columnIndexOf45 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "isFileStorageCustomisationAllowed");
            int columnIndexOf46 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "isUserProfileCustomisationAllowed");
            int columnIndexOf47 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "isInstantMessagesCustomisationAllowed");
            int columnIndexOf48 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "useWebRTCAudioCustomisationAllowed");
            int columnIndexOf49 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "useWebRTCVideoCustomisationAllowed");
            int columnIndexOf50 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "useScreenSharingCustomisationAllowed");
            int columnIndexOf51 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "useChannelCustomisationAllowed");
            int columnIndexOf52 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "useRoomCustomisationAllowed");
            int columnIndexOf53 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "isUseNotesCustomisationAllowed");
            int columnIndexOf54 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "fileReceptionPolicy");
            // The list starts empty and is returned as is when the table has no rows, so callers
            // get an empty list, never null.
            ArrayList arrayList = new ArrayList();
            // step moves to the next row and returns false after the last one; each pass builds
            // exactly one ContactDataSource.
            while (prepare.step()) {
                // id, lastUpdate and type are read without an isNull check, so this code reads
                // them as if every row holds a value there.
                String text = prepare.getText(columnIndexOf);
                long j = prepare.getLong(columnIndexOf2);
                // Flags are stored as integers: the value is read as a long, narrowed to int and
                // compared with zero. A stored 0 becomes false and a stored 1 becomes true.
                boolean z = ((int) prepare.getLong(columnIndexOf3)) != 0;
                boolean z2 = ((int) prepare.getLong(columnIndexOf4)) != 0;
                // Nullable text columns check isNull first and yield Java null for SQL NULL, so a
                // missing value stays distinct from an empty string.
                String text2 = prepare.isNull(columnIndexOf5) ? null : prepare.getText(columnIndexOf5);
                String text3 = prepare.isNull(columnIndexOf6) ? null : prepare.getText(columnIndexOf6);
                String text4 = prepare.isNull(columnIndexOf7) ? null : prepare.getText(columnIndexOf7);
                String text5 = prepare.isNull(columnIndexOf8) ? null : prepare.getText(columnIndexOf8);
                String text6 = prepare.isNull(columnIndexOf9) ? null : prepare.getText(columnIndexOf9);
                String text7 = prepare.getText(columnIndexOf10);
                boolean z3 = ((int) prepare.getLong(columnIndexOf11)) != 0;
                String text8 = prepare.isNull(columnIndexOf12) ? null : prepare.getText(columnIndexOf12);
                String text9 = prepare.isNull(columnIndexOf13) ? null : prepare.getText(columnIndexOf13);
                String text10 = prepare.isNull(columnIndexOf14) ? null : prepare.getText(columnIndexOf14);
                String text11 = prepare.isNull(columnIndexOf15) ? null : prepare.getText(columnIndexOf15);
                String text12 = prepare.isNull(columnIndexOf16) ? null : prepare.getText(columnIndexOf16);
                String text13 = prepare.isNull(columnIndexOf17) ? null : prepare.getText(columnIndexOf17);
                String text14 = prepare.isNull(columnIndexOf18) ? null : prepare.getText(columnIndexOf18);
                String text15 = prepare.isNull(columnIndexOf19) ? null : prepare.getText(columnIndexOf19);
                String text16 = prepare.isNull(columnIndexOf20) ? null : prepare.getText(columnIndexOf20);
                String text17 = prepare.isNull(columnIndexOf21) ? null : prepare.getText(columnIndexOf21);
                String text18 = prepare.isNull(columnIndexOf22) ? null : prepare.getText(columnIndexOf22);
                String text19 = prepare.isNull(columnIndexOf23) ? null : prepare.getText(columnIndexOf23);
                String text20 = prepare.isNull(columnIndexOf24) ? null : prepare.getText(columnIndexOf24);
                String text21 = prepare.isNull(columnIndexOf25) ? null : prepare.getText(columnIndexOf25);
                String text22 = prepare.isNull(columnIndexOf26) ? null : prepare.getText(columnIndexOf26);
                // lastAvatarUpdateDate is read as text, not as a number like lastUpdate.
                String text23 = prepare.isNull(columnIndexOf27) ? null : prepare.getText(columnIndexOf27);
                boolean z4 = ((int) prepare.getLong(columnIndexOf28)) != 0;
                boolean z5 = ((int) prepare.getLong(columnIndexOf29)) != 0;
                boolean z6 = ((int) prepare.getLong(columnIndexOf30)) != 0;
                String text24 = prepare.isNull(columnIndexOf31) ? null : prepare.getText(columnIndexOf31);
                String text25 = prepare.isNull(columnIndexOf32) ? null : prepare.getText(columnIndexOf32);
                String text26 = prepare.isNull(columnIndexOf33) ? null : prepare.getText(columnIndexOf33);
                String text27 = prepare.isNull(columnIndexOf34) ? null : prepare.getText(columnIndexOf34);
                String text28 = prepare.isNull(columnIndexOf35) ? null : prepare.getText(columnIndexOf35);
                String text29 = prepare.isNull(columnIndexOf36) ? null : prepare.getText(columnIndexOf36);
                String text30 = prepare.isNull(columnIndexOf37) ? null : prepare.getText(columnIndexOf37);
                boolean z7 = ((int) prepare.getLong(columnIndexOf38)) != 0;
                boolean z8 = ((int) prepare.getLong(columnIndexOf39)) != 0;
                boolean z9 = ((int) prepare.getLong(columnIndexOf40)) != 0;
                boolean z10 = ((int) prepare.getLong(columnIndexOf41)) != 0;
                boolean z11 = ((int) prepare.getLong(columnIndexOf42)) != 0;
                boolean z12 = ((int) prepare.getLong(columnIndexOf43)) != 0;
                boolean z13 = ((int) prepare.getLong(columnIndexOf44)) != 0;
                boolean z14 = ((int) prepare.getLong(columnIndexOf45)) != 0;
                boolean z15 = ((int) prepare.getLong(columnIndexOf46)) != 0;
                boolean z16 = ((int) prepare.getLong(columnIndexOf47)) != 0;
                boolean z17 = ((int) prepare.getLong(columnIndexOf48)) != 0;
                boolean z18 = ((int) prepare.getLong(columnIndexOf49)) != 0;
                boolean z19 = ((int) prepare.getLong(columnIndexOf50)) != 0;
                boolean z20 = ((int) prepare.getLong(columnIndexOf51)) != 0;
                boolean z21 = ((int) prepare.getLong(columnIndexOf52)) != 0;
                boolean z22 = ((int) prepare.getLong(columnIndexOf53)) != 0;
                // The policy column is read without a null check and its text goes to
                // FileReceptionPolicy.valueOf, so it must be exactly a name that method accepts. A
                // stored name it does not recognise makes the whole call fail rather than skipping
                // that row.
                String text31 = prepare.getText(columnIndexOf54);
                Intrinsics.checkNotNullParameter(text31, "policy");
                // Arguments are positional, so their order must match the ContactDataSource
                // constructor exactly. Many neighbours share a type (runs of strings and of
                // booleans), so swapping two of them would still compile but would put values into
                // the wrong fields.
                arrayList.add(new ContactDataSource(text, j, z, z2, text2, text3, text4, text5, text6, text7, z3, text8, text9, text10, text11, text12, text13, text14, text15, text16, text17, text18, text19, text20, text21, text22, text23, z4, z5, z6, text24, text25, text26, text27, text28, text29, text30, z7, z8, z9, z10, z11, z12, z13, z14, z15, z16, z17, z18, z19, z20, z21, z22, FileReceptionPolicy.valueOf(text31)));
            }
            // Elements appear in the order the query returned the rows, and SELECT * without ORDER
            // BY fixes no particular order.
            return arrayList;
        }
        finally {
            // This runs after the result is computed or after any exception, so the statement is
            // closed exactly once per call.
            prepare.close();
        }
    }
}
