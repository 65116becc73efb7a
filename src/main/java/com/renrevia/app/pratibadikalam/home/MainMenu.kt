package com.renrevia.app.pratibadikalam.home

/**
 * What the home screen asks of the activity that hosts it.
 */
interface MainMenu {
    /**
     * Called to start a payment; the host activity opens the screen.
     */
    fun makePayment()
}
