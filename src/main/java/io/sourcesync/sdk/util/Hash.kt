package io.sourcesync.sdk.util

import dev.whyoleg.cryptography.CryptographyProvider
import dev.whyoleg.cryptography.algorithms.SHA256
import dev.whyoleg.cryptography.algorithms.SHA512
import kotlin.io.encoding.Base64

/**
 * Asynchronously hashes a ByteArray input.
 * Use [algorithm] option from "SHA256" and "SHA512".
 * Use [encoding] option from "BASE64URL" and "BASE64".
 */
public suspend fun hash(
    value: ByteArray,
    algorithm: String = "SHA256",
    encoding: String = "BASE64URL",
    bytes: Int = 16
): String {
    // Matching is case-insensitive, so "sha256" works; any other name throws before hashing.
    val digestAlgorithm = when (algorithm.uppercase()) {
        "SHA256" -> CryptographyProvider.Default.get(SHA256)
        "SHA512" -> CryptographyProvider.Default.get(SHA512)
        else -> throw IllegalArgumentException("Unsupported algorithm: $algorithm")
    }

    val hasher = digestAlgorithm.hasher()
    val hashedBytes = hasher.hash(value)
    // copyOfRange throws if bytes exceeds the digest length (32 for SHA256, 64 for SHA512) or is
    // negative; 16 keeps the first 16 bytes, giving 22 BASE64URL characters.
    val truncatedHash = hashedBytes.copyOfRange(0, bytes) // Get the first N bytes

    // The encoding name is checked only after the digest is computed, so an unsupported encoding
    // still costs one hash.
    return when (encoding.uppercase()) {
        "BASE64URL" -> encodeBase64Url(truncatedHash)
        "BASE64" -> encodeBase64(truncatedHash)
        else -> throw IllegalArgumentException("Unsupported encoding: $encoding")
    }
}

/**
 * Encodes ByteArray to a standard BASE64 String.
 */
private fun encodeBase64(input: ByteArray): String {
    return Base64.encode(input)
}

/**
 * Encodes ByteArray to a BASE64URL-safe String (RFC4648 §5)
 * (replacing `+` with `-`, `/` with `_`, and stripping `=` padding).
 */
private fun encodeBase64Url(input: ByteArray): String {
    // 16 bytes encode to 24 characters ending "==", which become 22 after stripping.
    return encodeBase64(input)
        .replace('+', '-')
        .replace('/', '_')
        .replace("=", "")
}
