package stubs.server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLConnection
import java.net.URLDecoder
import java.security.MessageDigest
import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

/**
 * Stand-in for the messaging server's REST side (the real server is not reachable from here), on a loopback port
 * ([url]), for the calls the app's jobs make under /api/rainbow/ (paths from the app's Retrofit interfaces; answers as
 * /work/notes/server-contract*.md give them). It keeps everything in memory and answers only from what it holds:
 * - authentication/v1.0: `login` checks the Basic credentials against its accounts (and the application header
 *   `x-rainbow-app-auth` against its applications, once one is added) and answers `{token, loggedInUser}`, the user
 *   with its XMPP account (`jid_im`, `jid_password`); `validator` answers the token's user, `renew` a new token,
 *   `logout` revokes it. Tokens are JWTs (HS256) whose payload carries `exp`; every other call needs a live one.
 * - users: `GET/PUT enduser/v1.0/users/{id}` (a PUT's non-null fields are kept), by JID (`users/jids/{jid}`), the
 *   lookups `POST users/jids|ids|loginemails`, the user's network (`users/networks`: the others of its company) and
 *   settings (`users/{id}/settings`, "online" presence at first); rooms: the user's rooms (`rooms?status=…`, by the
 *   user's entry in a room's `users`), by JID, pending lobbies; conversations (`POST` finds or makes the one with a
 *   peer); files: `POST filestorage/v1.0/files` makes a descriptor, `PUT fileserver/v1.0/files/{id}[/parts/{n}]` and
 *   `parts/end` take the content, `GET fileserver/v1.0/files/{id}` gives it back (a `Range: bytes=first-last` gets
 *   206, those of its bytes and `Content-Range: bytes first-last/size`), `users/consumption` sums them; to-do lists:
 *   the document `users/{id}/todos` (`{todos: [{category, categoryId, list: [{id, content}]}]}`), to which `POST`
 *   adds a task and `PUT .../todos/{id}` moves one (to `category`) and merges `content` into it, both answering
 *   `{category, todo: {id, content}}` from what is stored.
 * - any other path is a store: a document written there by PUT (or [setDocument]), or else a collection: `GET`
 *   lists its items (none until written or seeded with [addItem]), `POST` adds one (with a new `id`),
 *   `GET/PUT/DELETE .../{id}` reads, merges into or removes one (an unknown id is 404).
 * Answers are wrapped in `{"data": ...}`; errors are `{errorCode, errorMsg, errorDetailsCode, errorDetails}`
 * (errorDetailsCode 401500 for wrong credentials, 401202 for an expired token, 401210 for an unknown one).
 */
class RestServer(private val tokenLifetimeSeconds: Long = 7200, private val storageQuota: Long = 1L shl 30) : Closeable {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    val url get() = "http://127.0.0.1:${server.address.port}/"

    private val json = Json { ignoreUnknownKeys = true }
    private val passwords = ConcurrentHashMap<String, String>()      // loginEmail -> password
    private val xmppPasswords = ConcurrentHashMap<String, String>()  // user id -> jid_password
    private val applications = ConcurrentHashMap<String, String>()   // appId -> appSecret
    private val tokens = ConcurrentHashMap<String, String>()         // live token -> user id
    private val documents = ConcurrentHashMap<String, JsonObject>()  // path -> document
    private val collections = ConcurrentHashMap<String, MutableList<JsonObject>>()  // path -> items
    private val contents = ConcurrentHashMap<String, MutableMap<Int, ByteArray>>()  // file id -> parts
    private val key = SecretKeySpec(UUID.randomUUID().toString().toByteArray(), "HmacSHA256")

    init {
        documents["enduser/v1.0/settings/apis"] = buildJsonObject { put("ttl", -1); put("additionalHeaders", JsonArray(emptyList())) }
        server.createContext("/") { exchange -> handle(exchange) }
        server.executor = Executors.newCachedThreadPool()
        server.start()
    }

    /** Adds an application whose credentials sign-in then requires in `x-rainbow-app-auth`. */
    fun addApplication(appId: String, appSecret: String) {
        applications[appId] = appSecret
    }

    /** Adds an account: the user (with the given profile fields) and its XMPP account; returns the user's id. */
    fun addUser(loginEmail: String, password: String, jid: String, jidPassword: String, fields: Map<String, String> = emptyMap()): String {
        val id = insert(USERS, buildJsonObject {
            put("loginEmail", loginEmail); put("jid_im", jid)
            fields.forEach { (k, v) -> put(k, v) }
        }).string("id")!!
        documents["$USERS/$id/settings"] = buildJsonObject { put("presence", "online") }
        passwords[loginEmail] = password
        xmppPasswords[id] = jidPassword
        return id
    }

    /** Adds an item to the collection at a path under /api/rainbow/ (e.g. "enduser/v1.0/rooms"), with a new id unless it has one; returns the id. */
    fun addItem(path: String, item: JsonObject): String = insert(path.trim('/'), item).string("id")!!

    /** Removes the item with [id] from the collection at a path under /api/rainbow/. */
    fun removeItem(path: String, id: String) = items(path.trim('/')).removeIf { it.string("id") == id }

    /** Puts a document (one JSON object) at a path under /api/rainbow/ (e.g. "telephony/v1.0/acd/status"). */
    fun setDocument(path: String, document: JsonObject) {
        documents[path.trim('/')] = document
    }

    fun user(id: String): JsonObject? = items(USERS).firstOrNull { it.string("id") == id }

    /** Sets fields of a user's profile (e.g. its feature flags), as a PUT would. */
    fun updateUser(id: String, fields: JsonObject) {
        user(id)?.let { replace(USERS, it, merge(it, fields)) }
    }

    /** The items of the collection at a path under /api/rainbow/ (e.g. what the app posted there). */
    fun itemsAt(path: String): List<JsonObject> = items(path.trim('/')).toList()

    override fun close() {
        server.stop(0)
        (server.executor as java.util.concurrent.ExecutorService).shutdownNow()
    }

    private class Reply(val status: Int, val body: ByteArray, val type: String = "application/json", val headers: Map<String, String> = emptyMap())

    private fun handle(exchange: HttpExchange) {
        val reply = try {
            route(exchange)
        } catch (e: Exception) {
            error(400, "Bad Request", 400000, e.toString())
        }
        exchange.responseHeaders.add("Content-Type", reply.type)
        reply.headers.forEach { (name, value) -> exchange.responseHeaders.add(name, value) }
        exchange.sendResponseHeaders(reply.status, if (reply.body.isEmpty()) -1 else reply.body.size.toLong())
        if (reply.body.isNotEmpty()) exchange.responseBody.use { it.write(reply.body) }
        exchange.close()
    }

    private fun route(exchange: HttpExchange): Reply {
        val method = exchange.requestMethod
        val full = exchange.requestURI.rawPath
        if (!full.startsWith(PREFIX)) return error(404, "Not Found", 404000, full)
        val path = full.removePrefix(PREFIX).trim('/').split('/').joinToString("/") { URLDecoder.decode(it, "UTF-8") }
        val query = exchange.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }
            .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        val body = exchange.requestBody.readBytes()
        val auth = exchange.requestHeaders.getFirst("Authorization") ?: ""
        if (method == "GET" && path == "authentication/v1.0/login") return login(auth, exchange.requestHeaders.getFirst("x-rainbow-app-auth"))

        val userId = bearerUser(auth) ?: return error(401, "Unauthorized", if (expired(auth)) 401202 else 401210, "token missing, expired or revoked")
        val segments = path.split('/')
        return when {
            path == "authentication/v1.0/validator" -> data(user(userId)!!)
            path == "authentication/v1.0/renew" -> {
                tokens.remove(auth.removePrefix("Bearer ").trim())
                data(loginResult(userId), wrap = false)
            }
            path == "authentication/v1.0/logout" -> {
                tokens.remove(auth.removePrefix("Bearer ").trim())
                data(JsonObject(emptyMap()))
            }
            method == "GET" && path.startsWith("$USERS/jids/") ->
                items(USERS).firstOrNull { it.string("jid_im") == segments.last() }?.let { data(it) } ?: notFound(path)
            method == "GET" && path == "$USERS/networks" -> {
                val company = user(userId)!!.string("companyId")
                data(JsonArray(items(USERS).filter { it.string("companyId") == company && it.string("id") != userId }.map { JsonObject(it + ("isRoster" to JsonPrimitive(true))) }))
            }
            method == "GET" && path == ROOMS -> {
                val rooms = items(ROOMS).filter { room ->
                    (room["users"] as? JsonArray).orEmpty().map { it as JsonObject }
                        .any { it.string("userId") == userId && (query["status"] == null || it.string("status") == query["status"]) }
                }
                Reply(200, buildJsonObject { put("data", JsonArray(rooms)); put("total", rooms.size) }.toString().toByteArray())
            }
            method == "GET" && path.startsWith("$ROOMS/jids/") ->
                items(ROOMS).firstOrNull { it.string("jid") == segments.last() }?.let { data(it) } ?: notFound(path)
            method == "GET" && path.matches(Regex("$ROOMS/[^/]+/lobbies/pending")) -> {
                val room = items(ROOMS).firstOrNull { it.string("id") == segments[3] } ?: return notFound(path)
                data(buildJsonObject {
                    put("room", JsonObject(room.filterKeys { it in setOf("id", "name", "hasLobby") }))
                    put("lobby", room["lobby"] ?: JsonArray(emptyList()))
                })
            }
            method == "GET" && path == "filestorage/v1.0/users/consumption" -> data(buildJsonObject {
                put("feature", "FILE_STORAGE"); put("maxValue", storageQuota); put("unit", "octet")
                put("currentValue", items(FILES).filter { it.string("ownerId") == userId }.sumOf { it["size"]?.jsonPrimitive?.content?.toLongOrNull() ?: 0L })
            })
            method == "POST" && path in LOOKUPS -> {
                val wanted = json.parseToJsonElement(String(body)).jsonObject.values.first().jsonArray.map { it.jsonPrimitive.content }
                val field = LOOKUPS.getValue(path)
                data(JsonArray(items(USERS).filter { it.string(field) in wanted }))
            }
            method == "POST" && path.matches(Regex("$USERS/[^/]+/conversations")) -> conversation(path, json.parseToJsonElement(String(body)).jsonObject)
            path.startsWith("fileserver/v1.0/files/") && method != "GET" -> upload(segments, body)
            method == "GET" && path.matches(Regex("fileserver/v1.0/files/[^/]+")) -> download(segments[3], exchange.requestHeaders.getFirst("Range"))
            method == "POST" && path.matches(TODOS) -> todo(path, null, json.parseToJsonElement(String(body)).jsonObject)
            method == "PUT" && path.substringBeforeLast('/').matches(TODOS) ->
                todo(path.substringBeforeLast('/'), segments.last(), json.parseToJsonElement(String(body)).jsonObject)
            method == "POST" && path == FILES -> {
                val request = json.parseToJsonElement(String(body)).jsonObject
                val type = URLConnection.guessContentTypeFromName(request.string("fileName").orEmpty()) ?: "application/octet-stream"
                add(FILES, JsonObject(mapOf("typeMIME" to JsonPrimitive(type)) + request + mapOf("ownerId" to JsonPrimitive(userId), "registrationDate" to JsonPrimitive(now()), "isUploaded" to JsonPrimitive(false))))
            }
            else -> store(method, path, body)
        }
    }

    // region authentication

    private fun login(auth: String, appAuth: String?): Reply {
        if (!auth.startsWith("Basic ")) return error(401, "Unauthorized", 401000, "Basic credentials expected")
        val pair = String(Base64.getDecoder().decode(auth.removePrefix("Basic ").trim()))
        val login = pair.substringBefore(':')
        val password = pair.substringAfter(':', "")
        if (passwords[login] == null || passwords[login] != password) return error(401, "Unauthorized", 401500, "Invalid credentials")
        if (applications.isNotEmpty() && !applicationAuthorised(appAuth, password)) return error(401, "Unauthorized", 401100, "bad application credentials")
        val user = items(USERS).first { it.string("loginEmail") == login }
        return data(loginResult(user.string("id")!!), wrap = false)
    }

    /** `Basic base64(appId:hex(sha256(appSecret + user password)))`, as the app's AuthHeaderInterceptor sends it. */
    private fun applicationAuthorised(appAuth: String?, password: String): Boolean {
        if (appAuth == null || !appAuth.startsWith("Basic ")) return false
        val pair = String(Base64.getDecoder().decode(appAuth.removePrefix("Basic ").trim()))
        val secret = applications[pair.substringBefore(':')] ?: return false
        val digest = MessageDigest.getInstance("SHA-256").digest((secret + password).toByteArray())
        return pair.substringAfter(':') == digest.joinToString("") { "%02x".format(it) }
    }

    private fun loginResult(userId: String): JsonObject {
        val token = newToken(userId)
        val user = user(userId)!!
        return buildJsonObject {
            put("token", token)
            put("loggedInUser", JsonObject(user + ("jid_password" to JsonPrimitive(xmppPasswords[userId]))))
        }
    }

    private fun newToken(userId: String): String {
        val now = Instant.now().epochSecond
        val encoder = Base64.getUrlEncoder().withoutPadding()
        val header = encoder.encodeToString("""{"alg":"HS256","typ":"JWT"}""".toByteArray())
        val payload = encoder.encodeToString(buildJsonObject {
            put("user", buildJsonObject { put("id", userId) }); put("iat", now); put("exp", now + tokenLifetimeSeconds)
        }.toString().toByteArray())
        val token = "$header.$payload." + encoder.encodeToString(sign("$header.$payload"))
        tokens[token] = userId
        return token
    }

    private fun sign(text: String): ByteArray = Mac.getInstance("HmacSHA256").apply { init(key) }.doFinal(text.toByteArray())

    private fun claims(token: String): JsonObject? {
        val parts = token.split('.')
        if (parts.size != 3 || !Base64.getUrlDecoder().decode(parts[2]).contentEquals(sign("${parts[0]}.${parts[1]}"))) return null
        return json.parseToJsonElement(String(Base64.getUrlDecoder().decode(parts[1]))).jsonObject
    }

    private fun expired(auth: String): Boolean {
        val exp = claims(auth.removePrefix("Bearer ").trim())?.get("exp")?.jsonPrimitive?.content?.toLong() ?: return false
        return exp <= Instant.now().epochSecond
    }

    /** The user of a live token: one this server issued, not revoked, not expired. */
    private fun bearerUser(auth: String): String? {
        if (!auth.startsWith("Bearer ")) return null
        val token = auth.removePrefix("Bearer ").trim()
        val userId = tokens[token] ?: return null
        return if (claims(token) == null || expired(auth)) null else userId
    }

    // endregion

    /** Finds the user's conversation with the peer, or makes it with the peer's JID. */
    private fun conversation(path: String, request: JsonObject): Reply {
        val peerId = request.string("peerId") ?: return error(400, "Bad Request", 400000, "peerId missing")
        items(path).firstOrNull { it.string("peerId") == peerId }?.let { return data(it) }
        val peer = (items(USERS) + items(ROOMS)).firstOrNull { it.string("id") == peerId } ?: return notFound(peerId)
        return add(path, JsonObject(request + mapOf("jid_im" to peer["jid_im"]!!, "lastMessageDate" to JsonPrimitive(now()))))
    }

    // region files

    private fun upload(segments: List<String>, body: ByteArray): Reply {
        val id = segments[3]
        val descriptor = items(FILES).firstOrNull { it.string("id") == id } ?: return notFound(id)
        val parts = contents.getOrPut(id) { ConcurrentHashMap() }
        when {
            segments.size == 4 -> { parts.clear(); parts[0] = body }
            segments.size == 6 && segments[5] != "end" -> { parts[segments[5].toInt()] = body; return data(JsonObject(emptyMap())) }
        }
        val size = parts.values.sumOf { it.size }
        return data(replace(FILES, descriptor, JsonObject(descriptor + mapOf("isUploaded" to JsonPrimitive(true), "size" to JsonPrimitive(size), "uploadedDate" to JsonPrimitive(now())))))
    }

    private fun download(id: String, range: String?): Reply {
        val parts = contents[id] ?: return notFound(id)
        val out = ByteArrayOutputStream()
        parts.toSortedMap().values.forEach { out.write(it) }
        val bytes = out.toByteArray()
        val asked = range?.let { Regex("bytes=(\\d+)-(\\d*)").matchEntire(it.trim()) } ?: return Reply(200, bytes, "application/octet-stream")
        // The part is the stored bytes within the asked range; Content-Range names that range and the size.
        val first = asked.groupValues[1].toLong()
        val last = asked.groupValues[2].toLongOrNull() ?: (bytes.size - 1L)
        val part = bytes.copyOfRange(minOf(first, bytes.size.toLong()).toInt(), minOf(last + 1, bytes.size.toLong()).toInt())
        return Reply(206, part, "application/octet-stream", mapOf("Content-Range" to "bytes $first-$last/${bytes.size}"))
    }

    // endregion

    /** Adds a task to the to-do lists at [path], or moves the one with [id] to the asked category and merges the content into it. */
    private fun todo(path: String, id: String?, request: JsonObject): Reply = synchronized(documents) {
        val lists = (documents[path]?.get("todos") as? JsonArray).orEmpty().map { it.jsonObject }
        val old = lists.flatMap { it["list"]!!.jsonArray }.map { it.jsonObject }.firstOrNull { id != null && it.string("id") == id }
        if (id != null && old == null) return notFound(id)
        val category = request.string("category") ?: return error(400, "Bad Request", 400000, "category missing")
        val todo = buildJsonObject {
            put("id", id ?: newId())
            put("content", JsonObject(old?.get("content")?.jsonObject.orEmpty() + (request["content"] as? JsonObject).orEmpty()))
        }
        val target = lists.firstOrNull { it.string("category") == category }
            ?: buildJsonObject { put("category", category); put("categoryId", newId()); put("list", JsonArray(emptyList())) }
        documents[path] = buildJsonObject {
            put("todos", JsonArray((lists + listOf(target).filter { it !in lists }).map { list ->
                val rest = list["list"]!!.jsonArray.filter { it.jsonObject.string("id") != todo.string("id") }
                val at = (request["position"] as? JsonPrimitive)?.content?.toIntOrNull()?.coerceIn(0, rest.size) ?: rest.size
                JsonObject(list + ("list" to JsonArray(if (list === target) rest.take(at) + todo + rest.drop(at) else rest)))
            }))
        }
        data(buildJsonObject { put("category", category); put("todo", todo) })
    }

    // region store

    private fun store(method: String, path: String, body: ByteArray): Reply {
        val parent = path.substringBeforeLast('/', "")
        val id = path.substringAfterLast('/')
        val item = items(parent).firstOrNull { it.string("id") == id }
        val input = if (body.isEmpty()) JsonObject(emptyMap()) else json.parseToJsonElement(String(body)) as? JsonObject ?: JsonObject(emptyMap())
        return when (method) {
            "GET" -> documents[path]?.let { data(it) } ?: item?.let { data(it) }
                ?: if (id.matches(ID)) notFound(path) else data(JsonArray(items(path)))
            "POST" -> add(path, input)
            "PUT" -> when {
                item != null -> data(replace(parent, item, merge(item, input)))
                else -> data(merge(documents[path] ?: JsonObject(emptyMap()), input).also { documents[path] = it })
            }
            "DELETE" -> if (item != null) { items(parent).remove(item); data(JsonObject(emptyMap())) } else notFound(path)
            else -> error(405, "Method Not Allowed", 405000, method)
        }
    }

    private fun items(path: String) = collections.getOrPut(path) { java.util.Collections.synchronizedList(mutableListOf()) }

    /** Adds the item, with a new id unless it has one. */
    private fun insert(path: String, item: JsonObject): JsonObject =
        JsonObject(item + ("id" to (item["id"] ?: JsonPrimitive(newId())))).also { items(path).add(it) }

    private fun add(path: String, item: JsonObject) = data(insert(path, item))

    private fun replace(path: String, old: JsonObject, new: JsonObject): JsonObject {
        val list = items(path)
        synchronized(list) { list[list.indexOf(old)] = new }
        return new
    }

    /** The fields of [change] that carry a value replace those of [item]; its id stays. */
    private fun merge(item: JsonObject, change: JsonObject) =
        JsonObject(item + change.filterValues { it != JsonNull } + (item["id"]?.let { mapOf("id" to it) } ?: emptyMap()))

    // endregion

    private fun data(value: JsonElement, wrap: Boolean = true) =
        Reply(200, (if (wrap) JsonObject(mapOf("data" to value)) else value).toString().toByteArray())

    private fun notFound(what: String) = error(404, "Not Found", 404000, what)

    private fun error(status: Int, message: String, detailsCode: Int, details: String) = Reply(status, buildJsonObject {
        put("errorCode", status); put("errorMsg", message); put("errorDetailsCode", detailsCode); put("errorDetails", details)
    }.toString().toByteArray())

    private fun JsonObject.string(key: String) = (this[key] as? JsonPrimitive)?.takeIf { it.isString }?.content

    private fun newId() = UUID.randomUUID().toString().replace("-", "").take(24)

    private fun now() = Instant.now().truncatedTo(ChronoUnit.MILLIS).toString()

    companion object {
        const val PREFIX = "/api/rainbow/"
        const val USERS = "enduser/v1.0/users"
        const val ROOMS = "enduser/v1.0/rooms"
        const val FILES = "filestorage/v1.0/files"
        private val ID = Regex("[0-9a-f]{24}")
        private val TODOS = Regex("$USERS/[^/]+/todos")
        private val LOOKUPS = mapOf("$USERS/jids" to "jid_im", "$USERS/ids" to "id", "$USERS/loginemails" to "loginEmail")
    }
}
