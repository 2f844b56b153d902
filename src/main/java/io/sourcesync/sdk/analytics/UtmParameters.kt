package io.sourcesync.sdk.analytics

/**
 * Represents the UTM parameters from the query parameters.
 */
data class UtmParameters(
    val source: String? = null,
    val medium: String? = null,
    val term: String? = null,
    val content: String? = null,
    val campaign: String? = null
) {
    companion object {
        /**
         * Combines multiple UTM parameters together, ignoring null values and using the last one for any values.
         * 
         * @param utmParameters List of UTM parameters to merge
         * @return Combined UTM parameters object
         */
        @JvmStatic
        fun merge(utmParameters: List<UtmParameters>): UtmParameters {
            // Fields are overridden one by one, so a later entry with only a medium keeps the
            // earlier source. An empty list yields all-null parameters. Example: merge of (source
            // a, medium b) and (source c) gives source c, medium b.
            return utmParameters.fold(UtmParameters()) { acc, utm ->
                acc.copy(
                    source = utm.source ?: acc.source,
                    medium = utm.medium ?: acc.medium,
                    term = utm.term ?: acc.term,
                    content = utm.content ?: acc.content,
                    campaign = utm.campaign ?: acc.campaign
                )
            }
        }
        
        /**
         * The vararg overload only copies the arguments to a list, so both overloads behave the
         * same.
         */
        @JvmStatic
        fun merge(vararg utmParameters: UtmParameters): UtmParameters {
            return merge(utmParameters.toList())
        }
    }
}
