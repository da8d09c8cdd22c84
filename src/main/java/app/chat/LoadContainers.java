package app.chat;

import java.util.ArrayList;

import androidx.datastore.preferences.protobuf.n1_2;
import h3.a_2;
import h3.c_2;
import nd.l_2;

public final class LoadContainers implements l_2 {
    @Override // nd.l_2
    public final Object e(Object obj) {
        a_2 _connection;
        ArrayList arrayList;
        _connection = (a_2) obj;
        od.l_2.e(_connection, "_connection");
        String _sql = "SELECT * FROM container";
        c_2 _stmt = _connection.G0(_sql);
        try {
            int _columnIndexOfId = n1_2.d(_stmt, "id");
            int _columnIndexOfLastUpdate = n1_2.d(_stmt, "lastUpdate");
            int _columnIndexOfName = n1_2.d(_stmt, "name");
            int _columnIndexOfDescription = n1_2.d(_stmt, "description");
            int _columnIndexOfRooms = n1_2.d(_stmt, "rooms");
            // An empty container table yields an empty list, never null.
            ArrayList _result = new ArrayList();
            // Each step advances one row; the loop ends when no rows remain.
            while (_stmt.A0()) {
                String id;
                id = _stmt.h0(_columnIndexOfId);
                long lastUpdate;
                lastUpdate = _stmt.getLong(_columnIndexOfLastUpdate);
                String name;
                name = _stmt.h0(_columnIndexOfName);
                String description;
                if (_stmt.isNull(_columnIndexOfDescription)) {
                    description = null;
                } else {
                    description = _stmt.h0(_columnIndexOfDescription);
                }
                String rooms;
                rooms = _stmt.h0(_columnIndexOfRooms);
                // Description is the only column read with a null check, so a null in id, name or
                // rooms is not turned into null here.
                _result.add(new ContainerDataSource(lastUpdate, id, name, description, rooms));
            }
            arrayList = _result;

            return arrayList ;
        } finally {
            _stmt.close();
        }

    }
}
