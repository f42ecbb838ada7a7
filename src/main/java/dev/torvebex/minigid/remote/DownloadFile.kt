/*
 * Describes one downloadable file, listed inside a FileContainer's download_files.
 */
package dev.torvebex.minigid.remote

data class DownloadFile(
    val ID: String,
    val name: String,
    val title: String,
    val url: String
)
