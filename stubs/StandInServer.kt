// Stand-in for the platform's servers, which cannot be reached here: the platform, content, legacy,
// cdn and ctx HTTP APIs and the analytics pixel, all on one local port. Every answer is computed
// from the JSON files in stubs/data and the request. Not part of the library.
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.json.put
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.util.Base64

/** Starts the stand-in on 127.0.0.1:[port] (0 = any free port); pixel queries go to [pixelLog]. */
fun startStandIn(port: Int, pixelLog: File, dataDir: File = File("stubs/data")): HttpServer {
    val data = StandInData(dataDir)
    val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    server.createContext("/") { exchange ->
        val (status, body) = try {
            data.answer(exchange, pixelLog)
        } catch (e: Exception) {
            400 to error(e.toString())
        }
        val bytes = if (body is ByteArray) body else body.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", if (body is ByteArray) "image/gif" else "application/json")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }
    server.start()
    return server
}

/** Arguments: port (0 = any free port) and the pixel log file. Prints the port it got. */
fun main(args: Array<String>) {
    val server = startStandIn(args.getOrElse(0) { "0" }.toInt(), File(args.getOrElse(1) { "pixel.log" }))
    println("stand-in listening on 127.0.0.1:${server.address.port}")
}

private fun error(message: String) = buildJsonObject { put("error", message) }

private class StandInData(private val dir: File) {
    private fun load(name: String) = Json.parseToJsonElement(File(dir, name).readText())
    private val keys = load("keys.json").jsonObject
    private val media = load("media.json").jsonArray.map { it.jsonObject }
    private val distributions = load("distributions.json").jsonArray.map { it.jsonObject }
    private val productions = load("productions.json").jsonArray.map { it.jsonObject }
    private val activations = load("activations.json").jsonArray.map { it.jsonObject }
    private val rules = load("effects.json").jsonArray.map { it.jsonObject }

    fun answer(exchange: HttpExchange, pixelLog: File): Pair<Int, Any> {
        val path = exchange.requestURI.rawPath.split("/").filter { it.isNotEmpty() }.map { URLDecoder.decode(it, "UTF-8") }
        val query = exchange.requestURI.rawQuery.orEmpty()
        if (path == listOf("1.0", "pixel.gif")) {
            synchronized(this) { pixelLog.appendText(query + "\n") }
            return 200 to PIXEL
        }
        val key = keys[exchange.requestHeaders.getFirst("x-api-key")]?.jsonObject
            ?: return 401 to error("unknown api key")
        val params = query.split("&").filter { "=" in it }
            .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        val found: JsonElement? = when {
            exchange.requestMethod == "POST" && path.isEmpty() ->
                effects(Json.parseToJsonElement(exchange.requestBody.readBytes().decodeToString()).jsonObject)
            path == listOf("app-key") -> key
            path.size == 3 && path[0] == "media" && path[1] == "by-url-hash" ->
                media.firstOrNull { urlHash(it.str("mediaUrl")) == path[2] }?.let { m ->
                    buildJsonObject {
                        put("mediaId", m.str("mediaId"))
                        put("mediaUrl", m.str("mediaUrl"))
                        put("mediaUrlHash", path[2])
                    }
                }
            path.size in 4..5 && path[0] == "media" && path[1] == "by-media-id" && path[3] == "tracks" ->
                tracks(media.firstOrNull { it.str("mediaId") == path[2] }, path.getOrElse(4) { "index" })
            path.size in 6..7 && path[0] == "media" && path[1] == "organization" && path[3] == "by-external-id" && path[5] == "tracks" ->
                tracks(media.firstOrNull { it.str("extMediaId") == path[4] && it.str("legacyOrgId") == path[2] }, path.getOrElse(6) { "index" })
            path == listOf("experience", "redirect", "data") ->
                distributions.firstOrNull { it.str("clientId") == params["clientId"] && it.str("organizationId") == params["organizationId"] }
                    ?.let { indexData(it, it) }
            path.size == 3 && path[0] == "experience" && path[2] == "data" ->
                distributions.firstOrNull { it.str("id") == path[1] }?.let { indexData(it, it) }
            path.size == 4 && path[0] == "productions" && path[2] == "preview" && path[3] == "data" ->
                productions.firstOrNull { it.str("id") == path[1] }?.let { indexData(null, it) }
            path.size == 2 && path[0] == "activations" ->
                activation(path[1].toLongOrNull())?.let { a ->
                    buildJsonObject {
                        put("status", "success")
                        put("code", 200)
                        put("data", a)
                    }
                }
            else -> null
        }
        return if (found == null) 404 to error("not found") else 200 to found
    }

    /**
     * The track index (at tracks/index, or at tracks itself) lists every track file of the media;
     * any other name is that track file.
     */
    private fun tracks(m: JsonObject?, file: String): JsonElement? {
        val tracks = m?.get("tracks")?.jsonObject ?: return null
        if (file != "index") return tracks[file]
        return buildJsonObject {
            put("v", 1)
            put("items", buildJsonArray {
                tracks.forEach { (name, track) ->
                    add(buildJsonObject {
                        put("type", track.jsonObject["defaults"]?.jsonObject?.get("type") ?: JsonNull)
                        put("name", name.removeSuffix(".json"))
                        put("url", name)
                    })
                }
            })
        }
    }

    /** Experience index data of a distribution (with its production) or of a production alone. */
    private fun indexData(distribution: JsonObject?, source: JsonObject): JsonObject {
        val productionId = if (distribution != null) distribution.str("production") else source.str("id")
        val production = productions.firstOrNull { it.str("id") == productionId }
        val mediaUrl = media.firstOrNull { it.str("mediaId") == source.str("media") }?.str("mediaUrl")
        val dist = layer(distribution)
        val prod = production?.let { layer(it) } ?: JsonNull
        return buildJsonObject {
            put("config", buildJsonObject {
                put("data", buildJsonObject {
                    put("distribution", dist)
                    put("production", prod)
                })
                put("content", buildJsonObject {
                    put("title", source.str("title"))
                    put("media", mediaUrl)
                })
            })
            put("activations", JsonArray(source["activations"]?.jsonArray.orEmpty().mapNotNull { activation(it.jsonPrimitive.longOrNull) }))
            put("distribution", dist)
            put("production", prod)
        }
    }

    private fun layer(o: JsonObject?) = buildJsonObject {
        put("id", o?.get("id") ?: JsonNull)
        put("name", o?.get("name") ?: JsonNull)
    }

    private fun activation(id: Long?) = activations.firstOrNull { it["id"]?.jsonPrimitive?.longOrNull == id }

    /**
     * Effects for the context's media: one per rule whose instance window overlaps the moment
     * widened by its look-behind and look-ahead.
     */
    private fun effects(context: JsonObject): JsonObject {
        val mediaRef = context["environment"]?.jsonObject?.get("media")?.jsonObject
        val m = media.firstOrNull {
            (mediaRef?.str("mediaId") != null && it.str("mediaId") == mediaRef.str("mediaId")) ||
                (mediaRef?.str("extMediaId") != null && it.str("extMediaId") == mediaRef.str("extMediaId"))
        }
        val moment = context["moment"]?.jsonObject
        val start = moment.long("start") - moment.long("lookBehind")
        val end = moment.long("start") + moment.long("duration") + moment.long("lookAhead")
        return buildJsonObject {
            put("effects", buildJsonArray {
                rules.filter { it.str("media") == m?.str("mediaId") }.forEach { rule ->
                    val instance = rule["instance"]!!.jsonObject
                    val window = instance["when"]?.jsonObject
                    val from = window?.get("start")?.jsonPrimitive?.longOrNull ?: Long.MIN_VALUE
                    val to = window?.get("end")?.jsonPrimitive?.longOrNull ?: Long.MAX_VALUE
                    if (from <= end && start <= to) add(buildJsonObject {
                        put("type", "activation")
                        put("id", rule.str("id"))
                        put("content", buildJsonArray {
                            add(buildJsonObject {
                                put("type", "activation")
                                put("id", rule["activation"]!!)
                                put("instance", instance)
                            })
                        })
                    })
                }
            })
        }
    }
}

private fun JsonObject.str(name: String): String? = (this[name] as? kotlinx.serialization.json.JsonPrimitive)
    ?.takeUnless { it is JsonNull }?.content

private fun JsonObject?.long(name: String): Long = this?.get(name)?.jsonPrimitive?.longOrNull ?: 0L

/** The media URL hash of the content API: SHA-256, first 16 bytes, base64url without padding. */
private fun urlHash(url: String?): String? = url?.let {
    Base64.getUrlEncoder().withoutPadding()
        .encodeToString(MessageDigest.getInstance("SHA-256").digest(it.toByteArray()).copyOf(16))
}

/** A 1x1 transparent GIF. */
private val PIXEL = byteArrayOf(
    0x47, 0x49, 0x46, 0x38, 0x39, 0x61, 0x01, 0x00, 0x01, 0x00, 0x80.toByte(), 0x00, 0x00, 0x00, 0x00, 0x00,
    0xFF.toByte(), 0xFF.toByte(), 0xFF.toByte(), 0x21, 0xF9.toByte(), 0x04, 0x01, 0x00, 0x00, 0x00, 0x00, 0x2C,
    0x00, 0x00, 0x00, 0x00, 0x01, 0x00, 0x01, 0x00, 0x00, 0x02, 0x02, 0x44, 0x01, 0x00, 0x3B
)
