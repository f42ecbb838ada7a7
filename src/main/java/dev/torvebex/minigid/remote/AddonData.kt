package dev.torvebex.minigid.remote

import ba.b_2

/**
 * locked and allImagesUrls have defaults and are var, so callers may fill them after construction.
 */
data class AddonData(
    var locked: Boolean = false,
    val id: Int,

    val content: TextContainer,

    @b_2("jetpack_featured_media_url")
    val topImageUrl: String,
    var allImagesUrls: List<String> = listOf(),

    val meta_box: FileContainer,
    val title: TextContainer

)
