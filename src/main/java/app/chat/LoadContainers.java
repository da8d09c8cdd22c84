/*
 * Reads every row of the container table into an ArrayList of ContainerDataSource, as a Function1
 * that takes the SQLiteConnection to query. Columns are located by name once, then each step moves
 * to the next row until it returns false, so an empty table yields an empty list.
 */
package app.chat;

import kotlin.jvm.internal.Intrinsics;
import java.util.ArrayList;

import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;
import kotlin.jvm.functions.Function1;

public final class LoadContainers implements Function1 {
    @Override // Function1
    public final Object invoke(Object obj) {
        SQLiteConnection _connection;
        ArrayList arrayList;
        _connection = (SQLiteConnection) obj;
        Intrinsics.checkNotNullParameter(_connection, "_connection");
        String _sql = "SELECT * FROM container";
        SQLiteStatement _stmt = _connection.prepare(_sql);
        try {
            // Indices are resolved once before the loop, and getColumnIndexOrThrow fails at once
            // if any of the five columns is absent from the result.
            int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
            int _columnIndexOfLastUpdate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastUpdate");
            int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
            int _columnIndexOfDescription = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "description");
            int _columnIndexOfRooms = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "rooms");
            ArrayList _result = new ArrayList();
            while (_stmt.step()) {
                String id;
                id = _stmt.getText(_columnIndexOfId);
                long lastUpdate;
                lastUpdate = _stmt.getLong(_columnIndexOfLastUpdate);
                String name;
                name = _stmt.getText(_columnIndexOfName);
                String description;
                // description is the only column checked for NULL; the other columns are read as
                // text or long directly.
                if (_stmt.isNull(_columnIndexOfDescription)) {
                    description = null;
                } else {
                    description = _stmt.getText(_columnIndexOfDescription);
                }
                String rooms;
                rooms = _stmt.getText(_columnIndexOfRooms);
                // The constructor takes lastUpdate first, then id, name, description and rooms,
                // which differs from the column order read above.
                _result.add(new ContainerDataSource(lastUpdate, id, name, description, rooms));
            }
            arrayList = _result;

            return arrayList ;
        } finally {
            _stmt.close();
        }

    }
}
