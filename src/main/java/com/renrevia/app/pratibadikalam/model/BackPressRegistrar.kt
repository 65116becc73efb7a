package com.renrevia.app.pratibadikalam.model

/**
 * An activity that offers Back to the handlers registered with it.
 */
interface BackPressRegistrar {
    /**
     * Pair each register with an unregister, or the handler keeps getting Back.
     */
    fun registerHandler(handler: BackPressHandler)
    fun unregisterHandler(handler: BackPressHandler)
}
