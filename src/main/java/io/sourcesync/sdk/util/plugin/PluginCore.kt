package io.sourcesync.sdk.util.plugin

import co.touchlab.kermit.Logger
import co.touchlab.kermit.loggerConfigInit
import co.touchlab.kermit.platformLogWriter
import kotlin.reflect.KClass
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Event emitter and plugin manager with hooks support.
 * 
 * @param E The type of events handled by this core
 * @param H The type of hooks available in this core
 */
class PluginCore<E: PluginEvent, H: PluginHook> private constructor(
    coroutineDispatcher: CoroutineDispatcher = Dispatchers.Default,
    private val eventTimeout: Duration = 30.seconds
) : PluginEventManager<E> {
    open class PluginCoreCompanion {
        /**
         * Creates a new PluginCore instance with the specified plugins.
         *
         * @param plugins List of plugins to initialize
         * @param coroutineDispatcher Dispatcher for plugin coroutines
         * @param eventTimeout Timeout duration for plugin operations
         * @return Initialized PluginCore instance
         * @throws PluginInitializationException if plugin initialization fails
         * @throws PluginAlreadyRegisteredException if duplicate plugins are provided
         */
        suspend fun <E: PluginEvent, H: PluginHook> create(
            plugins: List<Plugin<E, H>>, 
            coroutineDispatcher: CoroutineDispatcher = Dispatchers.Default,
            eventTimeout: Duration = 30.seconds
        ): PluginCore<E, H> {
            // On any failure the partly built core is destroyed, so plugins registered before the
            // failing one get their destroy call before the exception is rethrown.
            val core = PluginCore<E, H>(coroutineDispatcher, eventTimeout)
            try {
                plugins.forEach { plugin ->
                    core.registerPlugin(plugin)
                }
                return core
            } catch (e: Exception) {
                core.destroy()
                throw e
            }
        }
    }

    /**
     * The companion extends an open class, so create is reachable as PluginCore.create.
     */
    companion object : PluginCoreCompanion()

    private val logger = Logger(loggerConfigInit(platformLogWriter()), PluginCore::class.simpleName ?: "UnknownClass")
    private val eventHandlers = mutableMapOf<KClass<out E>, MutableList<(E) -> Unit>>()
    private val hooks = mutableMapOf<KClass<out H>, MutableList<suspend (H) -> Unit>>()
    private val plugins = mutableMapOf<String, Plugin<E, H>>()
    private val registrationMutex = Mutex()
    private val coroutineScope = CoroutineScope(
        coroutineDispatcher + SupervisorJob() + CoroutineExceptionHandler { _, throwable ->
            handleCoroutineException(throwable)
        }
    )
    private var isActive = true

    /**
     * Emits an event to all registered handlers.
     * 
     * @param event The event to emit
     */
    override fun <T: E> emit(event: T) {
        checkActive()

        logger.d { "Emitting event: $event" }
    
        // Lookup uses the exact runtime class. A handler registered for a supertype does not
        // receive subtype events.
        val handlers = eventHandlers[event::class] ?: return

        // Each handler gets its own coroutine, with no ordering between handlers. Because of the
        // SupervisorJob, one failing handler does not cancel the others, and emit returns before
        // any handler runs.
        handlers.forEach { handler ->
            coroutineScope.launch {
                try {
                    // The Duration is converted to milliseconds here, for example 30 seconds gives
                    // 30000. A timeout raises a cancellation exception, which is an Exception, so
                    // it is logged like any handler error.
                    withTimeout(eventTimeout.inWholeMilliseconds) {
                        handler(event)
                    }
                } catch (e: Exception) {
                    handleEventError(e, event)
                }
            }
        }
    }

    /**
     * Registers an event handler for a specific event type.
     * 
     * @param eventClass The class of event to listen for
     * @param handler The handler function to invoke when the event is emitted
     * @return A function that can be called to unregister the handler
     */
    override fun <T: E> on(eventClass: KClass<T>, handler: (T) -> Unit): () -> Unit {
        checkActive()
        
        val handlers = eventHandlers.getOrPut(eventClass) { mutableListOf() }
        val unsafeHandler = handler as (E) -> Unit
        handlers.add(unsafeHandler)
        // Removal matches by reference. The cast in on and off keeps the same lambda instance, so
        // the returned function removes exactly the handler it was given.
        return { off(eventClass, handler) }
    }

    /**
     * Removes a previously registered event handler.
     * 
     * @param eventClass The class of event to stop listening to
     * @param handler The handler function to remove
     */
    override fun <T: E> off(eventClass: KClass<T>, handler: (T) -> Unit) {
        checkActive()
        @Suppress("UNCHECKED_CAST") 
        eventHandlers[eventClass]?.remove(handler as (E) -> Unit)
    }

    /**
     * Calls all registered hooks of the given type.
     * 
     * @param hook The hook to call
     */
    suspend fun <T: H> callHook(hook: T) {
        logger.d { "Calling hook: ${hook::class.simpleName}" }

        checkActive()

        // Hooks run one after another under the registration lock, so a hook never overlaps a
        // plugin's init. The Mutex is not reentrant, so a hook handler that calls callHook or
        // registerPlugin on this core suspends forever.
        registrationMutex.withLock {
            @Suppress("UNCHECKED_CAST")
            (hooks[hook::class] as? MutableList<suspend (T) -> Unit>)?.forEach { handler ->
                try {
                    withTimeout(eventTimeout.inWholeMilliseconds) {
                        handler(hook)
                    }
                } catch (e: Exception) {
                    handleHookError(e, hook)
                }
            }
        }
    }

    /**
     * Adds a hook handler.
     * 
     * @param hookClass The class of hook to listen for
     * @param handler The handler function to invoke when the hook is called
     * @return A function that can be called to remove the hook
     */
    fun <T: H> addHook(hookClass: KClass<T>, handler: suspend (T) -> Unit): () -> Unit {
        checkActive()
        
        // A hook class with no handlers still keeps its empty list once created.
        val handlers = hooks.getOrPut(hookClass) { mutableListOf() }
        @Suppress("UNCHECKED_CAST")
        val unsafeHandler = handler as suspend (H) -> Unit
        handlers.add(unsafeHandler)
        // Removal is launched in the core's scope. After destroy cancels that scope, calling the
        // returned function no longer removes anything.
        return { coroutineScope.launch { removeHook(hookClass, handler) } }
    }

    /**
     * Removes a hook handler.
     * 
     * @param hookClass The class of hook to stop listening to
     * @param handler The handler function to remove
     */
    fun <T: H> removeHook(hookClass: KClass<T>, handler: suspend (T) -> Unit) {
        checkActive()
        @Suppress("UNCHECKED_CAST")
        hooks[hookClass]?.remove(handler as suspend (H) -> Unit)
    }

    /**
     * Registers a new plugin with this core.
     * 
     * @param plugin The plugin to register
     * @throws PluginAlreadyRegisteredException if a plugin with the same name is already registered
     */
    suspend fun registerPlugin(plugin: Plugin<E, H>) {
        logger.d { "Registering plugin: ${plugin.name}" }
        checkActive()

        val pluginName = plugin.name
        // The duplicate check runs before the lock is taken. A name is stored only after init
        // succeeds, so a failed init leaves no entry.
        if (plugins.containsKey(pluginName)) {
            throw PluginAlreadyRegisteredException(pluginName)
        }

        // Plugin init runs under the same lock that callHook holds. An init that calls callHook
        // therefore waits on itself.
        registrationMutex.withLock {
            try {
                plugin.init(this)
                plugins[pluginName] = plugin
                
                logger.d { "Registered plugin: $pluginName" }
            } catch (e: Exception) {
                throw PluginInitializationException(pluginName, e)
            }
        }
    }

    /**
     * Unregisters a plugin by name.
     * 
     * @param name The name of the plugin to unregister
     */
    suspend fun unregisterPlugin(name: String) {
        // The plugin is removed from the map before its destroy runs, so a failing destroy still
        // leaves it unregistered.
        checkActive()
        plugins.remove(name)?.let { plugin ->
            try {
                plugin.destroy()
            } catch (e: Exception) {
                handlePluginDestroyError(name, e)
            }
        }
    }

    /**
     * Destroys this PluginCore instance and all registered plugins.
     */
    suspend fun destroy() {
        if (!isActive) return
        
        // The flag is cleared before plugins are torn down. A second destroy call, including one
        // made from a plugin's destroy, returns at once, and any other API call from that point
        // throws.
        isActive = false
        
        // A plugin that fails to destroy is logged and skipped, so the rest are still destroyed.
        plugins.forEach { (name, plugin) ->
            try {
                plugin.destroy()
            } catch (e: Exception) {
                handlePluginDestroyError(name, e)
            }
        }
        
        plugins.clear()
        eventHandlers.clear()
        hooks.clear()
        // The scope is cancelled last, after the maps are cleared. Event coroutines still running
        // are cancelled at this point.
        coroutineScope.cancel()
    }

    private fun checkActive() {
        if (!isActive) {
            throw IllegalStateException("PluginCore is not active")
        }
    }

    private fun handleEventError(error: Exception, event: E) {
        logger.e(error) { "Error handling event: $event" }
    }

    private fun handleHookError(error: Exception, hook: H) {
        logger.e(error) { "Error handling hook: $hook" }
    }


    private fun handleCoroutineException(throwable: Throwable) {
        logger.e(throwable) { "Coroutine exception occurred" }
    }

    private fun handlePluginDestroyError(pluginName: String, error: Exception) {
        logger.e(error) { "Error destroying plugin: $pluginName" }
    }

    class PluginAlreadyRegisteredException(pluginName: String) : 
        Exception("Plugin '$pluginName' is already registered")
    
    class PluginInitializationException(pluginName: String, cause: Throwable) :
        Exception("Failed to initialize plugin '$pluginName'", cause)
}
