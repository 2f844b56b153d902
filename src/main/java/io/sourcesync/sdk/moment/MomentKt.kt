package io.sourcesync.sdk.moment
