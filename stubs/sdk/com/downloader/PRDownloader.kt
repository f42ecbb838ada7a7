// Stand-in for PRDownloader (not served here): only the members the app calls. It really downloads
// over HTTP(S) into dirPath/fileName on a background thread and reports on the main thread.
package com.downloader

import android.os.Handler
import android.os.Looper
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

object PRDownloader {
    fun download(url: String, dirPath: String, fileName: String) = DownloadRequestBuilder(url, dirPath, fileName)
}

class DownloadRequestBuilder(private val url: String, private val dirPath: String, private val fileName: String) {
    fun build() = DownloadRequest(url, dirPath, fileName)
}

class DownloadRequest(private val url: String, private val dirPath: String, private val fileName: String) {
    private var onStartOrResume: OnStartOrResumeListener? = null
    private var onProgress: OnProgressListener? = null
    private val main = Handler(Looper.getMainLooper())

    fun setOnStartOrResumeListener(listener: OnStartOrResumeListener) = apply { onStartOrResume = listener }

    /** This stand-in never pauses. */
    fun setOnPauseListener(listener: OnPauseListener) = this

    fun setOnProgressListener(listener: OnProgressListener) = apply { onProgress = listener }

    fun start(listener: OnDownloadListener): Int {
        main.post { onStartOrResume?.onStartOrResume() }
        Thread {
            try {
                val connection = URL(url).openConnection() as HttpURLConnection
                if (connection.responseCode !in 200..299) {
                    main.post { listener.onError(Error(isServerError = true, isConnectionError = false)) }
                    return@Thread
                }
                val total = connection.contentLengthLong
                var current = 0L
                connection.inputStream.use { input ->
                    File(dirPath, fileName).outputStream().use { output ->
                        val buffer = ByteArray(8192)
                        while (true) {
                            val read = input.read(buffer)
                            if (read < 0) break
                            output.write(buffer, 0, read)
                            current += read
                            val progress = Progress(current, total)
                            main.post { onProgress?.onProgress(progress) }
                        }
                    }
                }
                main.post { listener.onDownloadComplete() }
            } catch (e: IOException) {
                main.post { listener.onError(Error(isServerError = false, isConnectionError = true)) }
            }
        }.start()
        // The id here comes from the url alone, so requests for one url into different files share
        // an id; PRDownloader derives its id from url, folder and file name together.
        return url.hashCode()
    }
}

class Progress(val currentBytes: Long, val totalBytes: Long)

class Error(val isServerError: Boolean, val isConnectionError: Boolean)

fun interface OnStartOrResumeListener {
    fun onStartOrResume()
}

fun interface OnPauseListener {
    fun onPause()
}

fun interface OnProgressListener {
    fun onProgress(progress: Progress)
}

interface OnDownloadListener {
    fun onDownloadComplete()
    fun onError(error: Error)
}
