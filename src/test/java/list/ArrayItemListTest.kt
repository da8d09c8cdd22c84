/*
 * This test checks that ArrayItemList tells its listeners about changes made through its own
 * methods only. A change to the backing items list or a removal that finds nothing sends no call.
 * snapshot gives a copy that later changes do not affect.
 */
package list

import org.junit.Assert.assertEquals
import org.junit.Test

class ArrayItemListTest {
    @Test
    fun changesThroughTheListNotifyAndLiveItemsDoNot() {
        val list = ArrayItemList<String>()
        var calls = 0
        val listener = ListChangeListener { calls++ }
        list.listeners.add(listener)

        list.add("a")
        // Adding through items bypasses the listeners, so only the first add counted.
        list.items.add("b")
        assertEquals(1, calls)
        list.replaceAll(listOf("c", "d"))
        assertEquals(listOf("c", "d"), list.snapshot())
        // Removing an absent element sends no call, so the count stays at 2.
        list.remove("x")
        assertEquals(2, calls)
        list.remove("c")
        list.clear()
        // The remove of "c" and the clear each count once, 2 + 2 = 4.
        assertEquals(4, calls)

        list.removeListener(listener)
        list.add("e")
        // A removed listener hears nothing more.
        assertEquals(4, calls)
    }

    @Test
    fun snapshotIsACopy() {
        val list = ArrayItemList<Int>()
        list.add(1)
        val copy = list.snapshot()
        list.add(2)
        assertEquals(listOf(1), copy)
    }
}
