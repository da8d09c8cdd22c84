package app.task

import app.room2.SignedInSdk
import app.room2.SignedInSdk.send
import app.room2.SignedInSdk.server
import com.torvitec.rainbow.smartcallcontrol.MyApplication
import app.pin.Task
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject
import org.jivesoftware.smack.packet.Message
import org.jivesoftware.smack.packet.StandardExtensionElement
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The to-do lists: the server's after sign-in, then a task the server announces as created; a task created, and one updated by the synchronisation. */
@RunWith(RobolectricTestRunner::class)
@Config(application = MyApplication::class)
class TaskManagerTest {
    /**
     * These are getters because `aliceId` is set only when `server` is first used. A plain
     * initialiser would read it at construction, before any test has touched `server`, and throw.
     */
    private val features get() = "enduser/v1.0/users/${SignedInSdk.aliceId}/profiles/features"
    private val todos get() = "enduser/v1.0/users/${SignedInSdk.aliceId}/todos"

    @After
    fun removeFeature() {
        // Runs after every test, so a later test on the same fixture never sees the to-do limit
        // added here.
        server.rest.removeItem(features, "TO_DO_LIST_MAX_ITEMS")
    }

    @Test
    fun theTasksFollowTheServer() {
        server.rest.setDocument(todos, buildJsonObject {
            putJsonArray("todos") {
                add(buildJsonObject {
                    put("category", "work"); put("categoryId", "c1")
                    put("list", buildJsonArray { add(buildJsonObject { put("id", "t1"); putJsonObject("content") { put("title", "Call Bob") } }) })
                })
            }
        })
        val state = SignedInSdk.signIn().taskMgr.tasksState
        // Both `firstOrNull` and `singleOrNull` give null until category c1 holds exactly one
        // task, so `await` keeps polling until the server's list has been loaded.
        val first = SignedInSdk.await { state.value.entries.firstOrNull { it.key.categoryId == "c1" }?.value?.singleOrNull() }
        assertEquals("t1", first.taskId)
        assertEquals("Call Bob", first.title)

        // The content element carries JSON text, not child elements. Position 0 asks for the new
        // task to go first in c1.
        SignedInSdk.sender().send(SignedInSdk.aliceJid, Message.Type.normal, StandardExtensionElement.builder("todo", "jabber:iq:configuration")
            .addAttribute("action", "create").addAttribute("id", "t2").addAttribute("type", "todo")
            .addAttribute("category", "work").addAttribute("categoryId", "c1").addAttribute("position", "0")
            .addElement("content", """{"title": "Write report"}""").build())
        // `first` can safely throw on a missing key here, because c1 was seen above. `takeIf`
        // keeps waiting until the list has grown to two.
        val tasks = SignedInSdk.await { state.value.entries.first { it.key.categoryId == "c1" }.value.takeIf { it.size == 2 } }
        // The order t2, t1 follows from position 0: the created task goes ahead of the existing
        // one.
        assertEquals(listOf("t2" to "Write report", "t1" to "Call Bob"), tasks.map { it.taskId to it.title })

        // an update without content moves the task as it is
        SignedInSdk.sender().send(SignedInSdk.aliceJid, Message.Type.normal, StandardExtensionElement.builder("todo", "jabber:iq:configuration")
            .addAttribute("action", "update").addAttribute("id", "t1").addAttribute("type", "todo")
            .addAttribute("category", "work").addAttribute("categoryId", "c1").addAttribute("position", "0").build())
        // t1 sat second, so seeing it first proves the move to position 0. The assertion below
        // shows its title was kept, though the update sent no content.
        val moved = SignedInSdk.await { state.value.entries.first { it.key.categoryId == "c1" }.value.takeIf { it.first().taskId == "t1" } }
        assertEquals(listOf("t1" to "Call Bob", "t2" to "Write report"), moved.map { it.taskId to it.title })
    }

    @Test
    fun aCreatedTaskIsAnsweredByTheServer() {
        // A number feature with `limitMax` 10. The dates are explicit nulls.
        server.rest.addItem(features, buildJsonObject {
            put("id", "TO_DO_LIST_MAX_ITEMS"); put("featureId", "todo"); put("featureUniqueRef", "TO_DO_LIST_MAX_ITEMS"); put("featureName", "todo")
            put("featureType", "number"); put("limitMax", 10); put("addedDate", JsonNull); put("lastUpdateDate", JsonNull)
        })
        server.rest.setDocument(todos, buildJsonObject { putJsonArray("todos") {} })
        val infra = SignedInSdk.signIn()
        // The create below runs only once the capabilities report a positive limit. Here that
        // limit is 10, from `limitMax`.
        SignedInSdk.await { infra.capabilities.getToDoListMaxItems().takeIf { it > 0 } }
        SignedInSdk.await { infra.taskMgr.tasksState.value.keys.firstOrNull { it.categoryId == "high" } }
        // The arguments are title, category, manager, then text. The assertion maps them back:
        // "Buy milk" to `title`, "two bottles" to `text`, "high" to `category`.
        val result = runBlocking { CreateTaskAction("Buy milk", "high", infra.taskMgr, "two bottles").run() }
        // The error's message serves as the assertion message. It is empty when there is no error.
        assertTrue(result.error?.message ?: "", result.isSuccess)
        assertEquals(listOf("Buy milk", "two bottles", "high"), result.value!!.let { listOf(it.title, it.text, it.category) })
    }

    @Test
    fun aTaskChangedOfflineIsUpdatedOnTheServerBySynchronisation() {
        // Two categories: c1 holds t1, and c2 starts empty, ready to receive t1.
        server.rest.setDocument(todos, buildJsonObject {
            putJsonArray("todos") {
                add(buildJsonObject {
                    put("category", "work"); put("categoryId", "c1")
                    put("list", buildJsonArray { add(buildJsonObject { put("id", "t1"); putJsonObject("content") { put("title", "Call Bob") } }) })
                })
                add(buildJsonObject { put("category", "home"); put("categoryId", "c2"); put("list", buildJsonArray {}) })
            }
        })
        val taskMgr = SignedInSdk.signIn().taskMgr
        // Waiting for c2 ensures the server's list has been loaded before the synchronisation
        // runs.
        SignedInSdk.await { taskMgr.tasksState.value.keys.firstOrNull { it.categoryId == "c2" } }
        // The task asks to move t1 into category c2, with `updateId` t1 and message timestamp 42.
        // Both coroutines are run through their invoke operator.
        runBlocking { SynchronizeTasksCoroutine(listOf(Task(taskId = "t1", categoryId = "c2", updateId = "t1", messageTimestamp = 42L)), taskMgr)() }
        // A new fetch reads the server's document, so this checks what the server holds, not the
        // local state. `single` fails unless c2 now holds exactly one task.
        val moved = runBlocking { FetchTasksCoroutine(taskMgr)() }.value!!.entries.first { it.key.categoryId == "c2" }.value.single()
        // The title comes from the server's copy. The timestamp 42 comes from the synchronised
        // task.
        assertEquals(listOf("t1", "Call Bob", 42L), listOf(moved.taskId, moved.title, moved.messageTimestamp))
    }
}
