package io.sourcesync.sdk.util.plugin
