/*
 * Wraps a changeable rendered string used for AddonData's content and title.
 */
package dev.torvebex.minigid.remote

data class TextContainer(
    var rendered: String
)
