package io.sourcesync.sdk.analytics

/**
 * Factory for creating Pulse instances
 */
object PulseFactory {
    /**
     * Creates a new Pulse instance with the given configuration
     * 
     * @param config The configuration to use
     * @return A new Pulse instance
     */
    fun create(config: PulseConfig): Pulse = Pulse(config)

    /**
     * Creates a new Pulse instance with the given configuration function
     * 
     * @param block Configuration function
     * @return A new Pulse instance
     */
    fun create(block: PulseConfig.() -> Unit = {}): Pulse {
        // The block edits this default config in place before the Pulse is built, so settings made
        // inside the block are the ones used.
        val config = PulseConfig.createDefault()
        // Runs with an empty default block, giving a Pulse with the plain defaults.
        block(config)
        return create(config)
    }
}
