/*
 * Holds one addon record read by Gson, with its text, images and download files.
 */
package dev.torvebex.minigid.remote

import com.google.gson.annotations.SerializedName

/**
 * Only topImageUrl reads a renamed JSON key.
 */
data class AddonData(
    var locked: Boolean = false,
    val id: Int,

    val content: TextContainer,

    @SerializedName("jetpack_featured_media_url")
    val topImageUrl: String,
    var allImagesUrls: List<String> = listOf(),

    val meta_box: FileContainer,
    val title: TextContainer

)
