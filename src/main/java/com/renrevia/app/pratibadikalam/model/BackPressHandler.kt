package com.renrevia.app.pratibadikalam.model

/**
 * Gets the Back press while registered; returns true to let the activity's usual Back follow.
 */
interface BackPressHandler {
    /**
     * Returning false keeps Back with the handler.
     */
    fun onBackPressed(): Boolean
}
