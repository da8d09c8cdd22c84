/*
 * Copies a collection into an Object array by iterating it, using the reported size only as a
 * starting capacity, so a collection yielding fewer or more elements still gets all of them; the
 * second form writes into the caller's array when big enough.
 */
package runtime

private val EMPTY_OBJECT_ARRAY: Array<Any?> = arrayOfNulls(0)

internal fun toObjectArray(collection: Collection<*>): Array<Any?> {
    val size = collection.size
    val result = EMPTY_OBJECT_ARRAY
    if (size == 0) return result
    val it = collection.iterator()
    if (!it.hasNext()) return result
    var i = 0
    var resultArray = arrayOfNulls<Any?>(size)
    while (true) {
        resultArray[i++] = it.next()
        if (i >= resultArray.size) {
            if (!it.hasNext()) return resultArray
            // grow by half, capped at the largest allowed array size
            var newSize: Int = i * 3 + 1 ushr 1
            // E.g. i = 10 gives (10*3+1) ushr 1 = 15; if the result does not exceed i, as when the
            // arithmetic wraps, the cap is used.
            if (newSize <= i) {
                if (i >= 2147483645) throw OutOfMemoryError()
                newSize = 2147483645
            }
            resultArray = resultArray.copyOf(newSize)
        } else {
            if (!it.hasNext()) return resultArray.copyOf(i)
        }
    }
}

internal fun toObjectArray(collection: Collection<*>, array: Array<Any?>): Array<Any?> {
    var i = 0
    val size = collection.size
    var result: Array<Any?>
    if (size == 0) {
        // Empty: return the caller's array with slot 0 nulled, as Collection.toArray(T[]) does.
        if (array.size > 0) array[0] = null
        return array
    } else {
            val it = collection.iterator()
            if (!it.hasNext()) {
                if (array.size > 0) array[0] = null
                return array
            }
            // The caller's array is reused when size fits; otherwise reflection creates one of its
            // component type and length size.
            result = if (size <= array.size) array else java.lang.reflect.Array.newInstance(array.javaClass.componentType, size) as Array<Any?>
            while (true) {
                result[i++] = it.next()
                if (i >= result.size) {
                    if (!it.hasNext()) return result
                    // grow by half, capped at the largest allowed array size
                    var newSize: Int = i * 3 + 1 ushr 1
                    if (newSize <= i) {
                        if (i >= 2147483645) throw OutOfMemoryError()
                        newSize = 2147483645
                    }
                    result = result.copyOf(newSize)
                } else {
                    if (!it.hasNext()) {
                        // Ran out early: the caller's array gets a null after the last element,
                        // while an allocated array is trimmed to i.
                        if (result === array) {
                            result[i] = null
                            return result
                        }
                        return result.copyOf(i)
                    }
                }
            }
        }
}
