/*
 * Splits a HashMap into batches of at most 999 entries and hands each batch to a Kotlin callback.
 * For example, 2000 entries give calls with 999, 999 and 2 entries, and an empty map gives no
 * call.
 */
package app.batch;

import java.util.HashMap;
import java.util.Iterator;

import kotlin.jvm.functions.Function1;

public final class MapChunker {
    public static final void chunkMap(HashMap map, Function1 lambda) {
        HashMap tmpMap = new HashMap(999);
        Iterator tmpIterator = map.keySet().iterator();
        int counter = 0;
        while (tmpIterator.hasNext()) {
            Object key = tmpIterator.next();

            tmpMap.put(key, map.get(key));
            counter++;

            if (counter == 999) {
                lambda.invoke(tmpMap);

                // The same map object is reused for every batch, so a callback that keeps a
                // reference to it sees it emptied here.
                tmpMap.clear();
                counter = 0;
            }
        }

        if (counter > 0) {
            lambda.invoke(tmpMap);
        }
    }
}
