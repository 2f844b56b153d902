/*
 * Posts a Context as a JSON body through the injected HttpClient and decodes the reply into an
 * EffectsResponse. Non-success statuses throw before the body is read, and the decode path depends
 * on the reply's content type.
 */
package io.sourcesync.sdk.context

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import kotlinx.serialization.json.Json

class DefaultContextApiClient(
    private val httpClient: HttpClient,
    private val json: Json = Json {
        /**
         * Lets the text-path decode skip reply fields that EffectsResponse does not declare.
         */
        ignoreUnknownKeys = true
    }
) : ContextApiClient {
    
    override suspend fun getEffects(context: Context): EffectsResponse {
        val res: HttpResponse = httpClient.post("") {
            contentType(ContentType.Application.Json)
            setBody(context)
        }
        
        if (!res.status.isSuccess()) {
            throw Exception("Failed to get effects")
        }
        
        // Decode through Ktor for JSON responses, otherwise parse the text body directly
        val contentType = res.contentType()
        // This is an exact equality check, so a reply with a charset parameter or no content type
        // compares unequal and falls to the text path.
        if (contentType == ContentType.Application.Json) {
            return res.body<EffectsResponse>()
        } else {
            val text = res.body<String>()
            return json.decodeFromString<EffectsResponse>(text)
        }
    }
}
