/*
 * Wraps the download file list that AddonData receives as meta_box.
 */
package dev.torvebex.minigid.remote

data class FileContainer(
    val download_files: List<DownloadFile>
)
