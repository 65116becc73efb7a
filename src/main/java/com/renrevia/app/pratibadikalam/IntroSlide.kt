/*
 * Holds the title text, description text and icon resource id for one intro slide.
 */
package com.renrevia.app.pratibadikalam

data class IntroSlide(
    val title: String,
    val description: String,
    val icon: Int
)
