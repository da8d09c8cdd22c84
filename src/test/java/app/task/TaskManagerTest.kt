package app.task

import app.room2.SignedInSdk
import app.room2.SignedInSdk.send
import app.room2.SignedInSdk.server
import com.torvitec.rainbow.smartcallcontrol.MyApplication
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject
import org.jivesoftware.smack.packet.Message
import org.jivesoftware.smack.packet.StandardExtensionElement
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The to-do lists: the server's after sign-in, then a task the server announces as created. */
@RunWith(RobolectricTestRunner::class)
@Config(application = MyApplication::class)
class TaskManagerTest {
    @Test
    fun theTasksFollowTheServer() {
        server.rest.setDocument("enduser/v1.0/users/${SignedInSdk.aliceId}/todos", buildJsonObject {
            putJsonArray("todos") {
                add(buildJsonObject {
                    put("category", "work"); put("categoryId", "c1")
                    put("list", buildJsonArray { add(buildJsonObject { put("id", "t1"); putJsonObject("content") { put("title", "Call Bob") } }) })
                })
            }
        })
        val state = SignedInSdk.signIn().taskMgr.tasksState
        val first = SignedInSdk.await { state.value.entries.firstOrNull { it.key.categoryId == "c1" }?.value?.singleOrNull() }
        assertEquals("t1", first.taskId)
        assertEquals("Call Bob", first.title)

        SignedInSdk.sender().send(SignedInSdk.aliceJid, Message.Type.normal, StandardExtensionElement.builder("todo", "jabber:iq:configuration")
            .addAttribute("action", "create").addAttribute("id", "t2").addAttribute("type", "todo")
            .addAttribute("category", "work").addAttribute("categoryId", "c1").addAttribute("position", "0")
            .addElement("content", """{"title": "Write report"}""").build())
        val tasks = SignedInSdk.await { state.value.entries.first { it.key.categoryId == "c1" }.value.takeIf { it.size == 2 } }
        assertEquals(listOf("t2" to "Write report", "t1" to "Call Bob"), tasks.map { it.taskId to it.title })
    }
}
