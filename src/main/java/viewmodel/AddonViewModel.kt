/*
 * Holds one add-on page's download progress and outcome as flows, together with a listener that
 * writes download results back into them.
 */
package viewmodel

import androidx.lifecycle.ViewModel
import com.downloader.Error
import com.downloader.OnDownloadListener
import dev.torvebex.minigid.remote.DownloadFile
import kotlinx.coroutines.flow.MutableStateFlow

data class DownloadProgressValue(val current: Long, val total: Long)

/**
 * Download state of one add-on page. status: 0 nothing chosen, 1 file chosen, 2 downloaded,
 * 3 download failed, -1 download pressed with no file.
 */
class AddonViewModel : ViewModel() {
    val downloadState = MutableStateFlow(false)
    val progress = MutableStateFlow(DownloadProgressValue(0L, 0L))
    val status = MutableStateFlow(0)
    var downloadDir: String = ""

    /**
     * Every assignment moves status to 1, whatever it was before, so picking a file again after a
     * finished or failed download resets the outcome.
     */
    var file: DownloadFile? = null
        set(value) {
            field = value
            status.value = 1
        }
}

class AddonDownloadListener(private val viewModel: AddonViewModel) : OnDownloadListener {
    /**
     * Both outcomes clear downloadState, so the page leaves its downloading state whether or not
     * the file arrived.
     */
    override fun onDownloadComplete() {
        viewModel.status.value = 2
        viewModel.downloadState.value = false
    }

    override fun onError(error: Error) {
        viewModel.status.value = 3
        viewModel.downloadState.value = false
    }
}
