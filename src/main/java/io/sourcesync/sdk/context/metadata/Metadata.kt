/*
 * Keeps mutable, serializable lists of keyword, transcript, chapter and sentiment items, plus
 * category and content-safety items grouped into lists under JSON primitive keys; every collection
 * defaults to empty, and the text summary reports each collection's size.
 */
package io.sourcesync.sdk.context.metadata

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonPrimitive

@Serializable
data class Metadata(
    val keywords: MutableList<KeywordItem> = mutableListOf(),
    val categories: MutableMap<JsonPrimitive, MutableList<CategoryItem>> = mutableMapOf(),
    val transcripts: MutableList<TranscriptItem> = mutableListOf(),
    val chapters: MutableList<ChapterItem> = mutableListOf(),
    val contentSafetyCategories: MutableMap<JsonPrimitive, MutableList<ContentSafetyCategoryItem>> = mutableMapOf(),
    val sentiments: MutableList<SentimentItem> = mutableListOf()
){


    /**
     * For the two maps, size counts distinct keys, not the items under them: one key holding three
     * items prints 1. trimIndent strips the shared indentation and the blank first and last lines
     * of the literal.
     */
    fun printCounts(): String{
        return """
            Keywords: ${keywords.size}
            Categories: ${categories.size}
            Transcripts: ${transcripts.size}
            Chapters: ${chapters.size}
            Content Safety Categories: ${contentSafetyCategories.size}
            Sentiments: ${sentiments.size}
        """.trimIndent()
    }
}
