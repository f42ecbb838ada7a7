/*
 * Shows the detail screen for one remote addon: an image pager with a floating back button, then
 * the title, an HTML description and a download area driven by AddonViewModel. AddonScreen finds
 * the entry in RemoteAddonsManager and creates a showingAd flag that is passed down, so every
 * interstitial started by the action button, the file picker or back navigation draws AdLoading
 * over the screen while it runs. The action button's effect depends on viewModel.status: 0 opens
 * the file picker, 1 downloads viewModel.file with PRDownloader, and 2 sends an import intent.
 * While downloadState is true, a progress row replaces the button. A file picked in the dialog
 * reaches viewModel.file only inside the ad callback, and downloadDir is stored at download time
 * so the later import can build the file path.
 */
package addon.screens

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Environment.DIRECTORY_DOWNLOADS
import android.text.Html
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Card
import androidx.compose.material.Checkbox
import androidx.compose.material.CheckboxDefaults
import androidx.compose.material.Icon
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import addons.RemoteAddonsManager
import ads.AdManager
import adviews.AdLoading
import adviews.BannerAd
import adviews.BannerFallback
import coil.compose.rememberImagePainter
import com.downloader.PRDownloader
import com.google.accompanist.pager.ExperimentalPagerApi
import com.google.accompanist.pager.HorizontalPager
import com.google.accompanist.pager.HorizontalPagerIndicator
import com.google.accompanist.pager.calculateCurrentOffsetForPage
import com.google.accompanist.pager.rememberPagerState
import dev.torvebex.minigid.MinigidApp
import dev.torvebex.minigid.remote.AddonData
import dev.torvebex.minigid.remote.DownloadFile
import dialogs.SelectionDialog
import java.io.File
import kotlin.math.absoluteValue
import ru.siren.head.mods.R
import theme.BackButtonColor
import theme.ButtonColor
import theme.ProgressBackgroundColor
import theme.SecondaryButtonColor
import viewmodel.AddonDownloadListener
import viewmodel.AddonViewModel
import viewmodel.DownloadProgressValue

/**
 * Draws the main action button, with an acceptance checkbox beside it while status is below 1. Any
 * click shows an interstitial first, and the action passed in runs only from the ad's completion
 * callback.
 */
@Composable
fun AdGatedButton(showingAd: MutableState<Boolean>, checked: MutableState<Boolean>, status: Int, action: () -> Unit) {
    // Statuses 0, 1 and any unlisted value, such as -1 or 3, use the download label. Only status 2
    // uses the import label.
    val title = stringResource(
        when (status) {
            0 -> R.string.post_download_btn
            1 -> R.string.post_download_btn
            2 -> R.string.post_import_btn
            else -> R.string.post_download_btn
        }
    )
    // Status 3 gets the secondary colour and every other status gets the primary one. The label
    // for 3 stays the download text.
    val colors = ButtonDefaults.buttonColors(
        backgroundColor = if (status == 3) SecondaryButtonColor else ButtonColor,
        contentColor = Color.White,
    )
    // This is null when the composition's context is not an Activity, and it is passed to
    // AdManager in that form.
    val activity = LocalContext.current as? Activity

    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        // showingAd is set before the ad starts so the loading overlay covers the wait. The action
        // runs only after the flag is cleared in the callback, so it never runs if the callback
        // never fires.
        Button(
            onClick = {
                showingAd.value = true
                AdManager.showInterstitialAd(activity, false) {
                    showingAd.value = false
                    action.invoke()
                }
            },
            modifier = Modifier.clip(RoundedCornerShape(100)),
            // While the checkbox shows, the button works only once it is ticked.
            enabled = status >= 1 || checked.value,
            colors = colors,
        ) {
            Text(
                text = title,
                modifier = Modifier.padding(horizontal = 15.dp),
            )
        }

        // The checkbox shows for status 0 and for negative values. That includes -1, which
        // AddonItem sets when no file has been chosen, so in that case the checkbox appears again
        // next to the button.
        if (status < 1) {
            Spacer(Modifier.padding(start = 25.dp))

            Checkbox(
                checked = checked.value,
                onCheckedChange = { checked.value = it },
                modifier = Modifier.height(50.dp).width(30.dp),
                colors = CheckboxDefaults.colors(
                    checkedColor = Color.White,
                    uncheckedColor = ButtonColor,
                    checkmarkColor = Color.White,
                    disabledColor = Color.Gray,
                ),
            )
        }
    }
}

/**
 * Lays out the header row, which holds an optional cover image and the title and action column,
 * and then shows the description as plain text below it.
 */
@Composable
fun AddonDetails(viewModel: AddonViewModel, showingAd: MutableState<Boolean>, addonData: AddonData) {
    // IntrinsicSize.Min sizes the row to its children's minimum intrinsic height. This lets
    // AddonItem's fillMaxHeight column centre itself against the 106dp image instead of growing
    // without limit.
    Row(modifier = Modifier.padding(top = 25.dp, start = 15.dp, end = 15.dp, bottom = 0.dp).height(IntrinsicSize.Min)) {
        // When there is no cover URL, the image and the 30dp gap are replaced by a 15dp spacer, so
        // the title still sits away from the edge.
        if (addonData.topImageUrl.isNotEmpty()) {
            Image(
                painter = rememberImagePainter(addonData.topImageUrl),
                contentDescription = null,
                modifier = Modifier.width(106.dp).height(106.dp).clip(RoundedCornerShape(10.dp)),
                contentScale = ContentScale.Crop,
            )
            Spacer(Modifier.padding(start = 30.dp))
        } else {
            Spacer(Modifier.padding(start = 15.dp))
        }

        AddonItem(viewModel, showingAd, addonData)
    }

    // On API 24 and up, the flagged overload with compact mode is used, and older versions fall
    // back to the one-argument overload. In both cases, toString drops the span styling, so only
    // the text of the HTML is shown.
    Text(
        text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            Html.fromHtml(addonData.content.rendered, Html.FROM_HTML_MODE_COMPACT).toString()
        else Html.fromHtml(addonData.content.rendered).toString(),
        modifier = Modifier.padding(top = 25.dp, start = 15.dp, end = 15.dp, bottom = 0.dp),
    )
}

/**
 * Holds the per-addon UI state and maps each status to its step: opening the picker, preparing the
 * folder and starting the download, or handing the file to the game.
 */
@Composable
fun AddonItem(viewModel: AddonViewModel, showingAd: MutableState<Boolean>, addonData: AddonData) {
    val context = LocalContext.current

    // remember has no key here, so the title captured on first composition stays in place even if
    // a different addonData is passed later at this position.
    val name = remember { mutableStateOf(addonData.title.rendered) }
    // This backs the checkbox in AdGatedButton and stays set across status changes for as long as
    // this composable remains composed.
    val legalAccepted = remember { mutableStateOf(false) }
    val fileDialogVisible = remember { mutableStateOf(false) }
    // These initial values, meaning not downloading, 0 of 0 bytes and status 0, are shown until
    // the view model's flows first emit.
    val downloading = viewModel.downloadState.collectAsState(false)
    val progress = viewModel.progress.collectAsState(DownloadProgressValue(0L, 0L))
    val status = viewModel.status.collectAsState(0)

    Column(modifier = Modifier.fillMaxHeight(), verticalArrangement = Arrangement.Center) {
        Text(text = name.value, fontSize = 18.sp, fontWeight = FontWeight.Bold, maxLines = 2)

        // An addon with no download files shows only its title, with no button or progress row.
        if (addonData.meta_box.download_files.isNotEmpty()) {
            if (!downloading.value) AdGatedButton(showingAd, legalAccepted, status.value) {
                // The branch is chosen by the status at click time. The action itself runs later,
                // after the interstitial has finished.
                when (status.value) {
                    0 -> fileDialogVisible.value = true
                    1 -> {
                        val fileData = viewModel.file

                        // With no file chosen, status becomes -1, which brings the checkbox back
                        // and keeps the button labelled for download.
                        if (fileData == null) {
                            viewModel.status.value = -1
                            viewModel.downloadState.value = false
                        } else {
                            // downloadState is set before the download begins, so the next
                            // recomposition swaps the button for DownloadProgress.
                            viewModel.downloadState.value = true
                            // On API 30 and up, files go into an appDownloads folder under the
                            // public Downloads directory. Older versions use the app-specific
                            // external Downloads directory, where the !! throws if
                            // getExternalFilesDir returns null because storage is unavailable.
                            val dirPath: String =
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                    // Start from an empty folder that media scanners skip
                                    File(Environment.getExternalStoragePublicDirectory(DIRECTORY_DOWNLOADS).path, "appDownloads").let {
                                        // Deleting and recreating the folder removes files from
                                        // earlier downloads, so only the new file ends up there.
                                        if (it.exists()) {
                                            it.deleteRecursively()

                                            it.mkdir()
                                        } else {
                                            it.mkdir()
                                        }

                                        // Since the folder was just recreated, the marker file
                                        // does not exist yet and is created fresh each time.
                                        File(it, ".nomedia").createNewFile()

                                        it.path
                                    }
                                } else {
                                    MinigidApp.instance.getExternalFilesDir(DIRECTORY_DOWNLOADS)!!.path
                                }
                            // The import step in status 2 reads this path back to locate the
                            // downloaded file.
                            viewModel.downloadDir = dirPath

                            // The file is saved as downloadDir/fileData.name. Progress callbacks
                            // write byte counts into viewModel.progress, and completion and errors
                            // go to AddonDownloadListener with this view model.
                            PRDownloader.download(fileData.url, viewModel.downloadDir, fileData.name)
                                .build()
                                .setOnStartOrResumeListener { }
                                .setOnPauseListener { }
                                .setOnProgressListener { downloadProgress ->
                                    viewModel.progress.value =
                                        DownloadProgressValue(downloadProgress.currentBytes, downloadProgress.totalBytes)
                                }
                                .start(AddonDownloadListener(viewModel))
                        }
                    }
                    // This rebuilds the path from the stored folder and the chosen file's name.
                    // For example, folder ".../Download/appDownloads" with name "pack.zip" gives
                    // an import query ending in "/appDownloads/pack.zip".
                    2 -> {
                        val fileData = viewModel.file

                        if (fileData != null) {
                            // Hands the downloaded file over to the game for import
                            val intent = Intent(Intent.ACTION_VIEW).apply {
                                // NEW_TASK is required because the intent is started from the
                                // application instance rather than from an Activity.
                                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION
                                type = "file/*"
                                data = Uri.parse("minecraft://?import=${viewModel.downloadDir}/${fileData.name}")
                            }

                            MinigidApp.instance.startActivity(intent)
                        }
                    }
                }
            } else DownloadProgress(status.value, progress.value)
        }
    }

    // The dialog is always composed but draws only while fileDialogVisible is true. A picked file
    // triggers an interstitial and is assigned to viewModel.file only in its callback.
    FileSelectDialog(addonData.meta_box.download_files, fileDialogVisible) { file ->
        showingAd.value = true
        AdManager.showInterstitialAd(context as? Activity, false) {
            showingAd.value = false
            viewModel.file = file
        }
    }
}

/**
 * Nothing is drawn when ads are disabled. Otherwise, the visible flag chooses between the live
 * banner and its fallback.
 */
@Composable
fun BottomBanner(modifier: Modifier = Modifier) {
    if (AdManager.adsDisabled) return

    // BannerAd receives this flag. While it is false, the banner stays composed, and once it
    // becomes true, BannerFallback replaces it.
    val visible = remember { mutableStateOf(false) }

    Box {
        if (!visible.value) {
            BannerAd(Modifier, visible)
        } else {
            BannerFallback()
        }
    }
}

/**
 * Shown in place of the details when no addon matches the entry id, and it renders nothing.
 */
@Composable
fun Placeholder() {
}

/**
 * The titles keep the same order as fileList, so the index the dialog returns maps straight back
 * to the matching DownloadFile. Dismissing the dialog clears dialogState.
 */
@Composable
fun FileSelectDialog(fileList: List<DownloadFile>, dialogState: MutableState<Boolean>, startLoad: (DownloadFile) -> Unit) {
    val items = buildList {
        fileList.forEach { add(it.title) }
    }

    if (dialogState.value) SelectionDialog(
        stringResource(R.string.dialog_select_file),
        items,
        0,
        stringResource(R.string.dialog_select_file_action_btn),
        { index -> startLoad.invoke(fileList[index]) },
        { dialogState.value = false },
    )
}

/**
 * Shows raw byte counts, for example "524288/1048576", rather than a percentage. Only status 2
 * switches the label to importing.
 */
@Composable
fun DownloadProgress(status: Int, progressValue: DownloadProgressValue) {
    val title = stringResource(
        when (status) {
            0 -> R.string.post_progress_downloading
            1 -> R.string.post_progress_downloading
            2 -> R.string.post_progress_importing
            else -> R.string.post_progress_downloading
        }
    )

    Row(
        modifier = Modifier
            .background(ProgressBackgroundColor, RoundedCornerShape(10.dp))
            .padding(horizontal = 15.dp, vertical = 5.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(text = title, fontSize = 14.sp)

        Spacer(Modifier.width(5.dp))

        Text(text = "${progressValue.current}/${progressValue.total}", fontSize = 14.sp)
    }
}

/**
 * A null list draws nothing at all, while an empty list reaches the pager with zero pages.
 */
@OptIn(ExperimentalPagerApi::class)
@Composable
fun ImagePager(images: List<String>?) {
    images?.let {
        val pageCount = images.size
        // initialOffscreenLimit keeps up to two pages on each side of the current page composed,
        // so their images start loading before they are swiped into view.
        val pagerState = rememberPagerState(pageCount = pageCount, initialOffscreenLimit = 2)
        Box(contentAlignment = Alignment.BottomCenter) {
            HorizontalPager(state = pagerState) { page ->
                Card(
                    modifier = Modifier.graphicsLayer {
                        // Alpha falls linearly as the page moves away from the centre. An offset
                        // of 0 gives 1, an offset of 0.5 gives 0.5, and any offset of 1 or more is
                        // clamped to give 0.
                        alpha = 1f - calculateCurrentOffsetForPage(page).absoluteValue.coerceIn(0f, 1f)
                    }
                ) {
                    Image(
                        painter = rememberImagePainter(images[page]),
                        contentDescription = null,
                        contentScale = ContentScale.Crop,
                    )
                }
            }

            // Because the Box aligns content to BottomCenter, the dot indicator sits over the
            // bottom of the images.
            HorizontalPagerIndicator(pagerState = pagerState, modifier = Modifier.padding(16.dp))
        }
    }
}

/**
 * This is the route entry point. It resolves the addon and wraps navigation in an interstitial,
 * then draws the ad overlay above everything else.
 */
@Composable
fun AddonScreen(entryId: String?, navBack: () -> Unit) {
    // viewModel() scopes the instance to the nearest ViewModelStoreOwner, so download state
    // survives recomposition and configuration changes.
    val viewModel = viewModel<AddonViewModel>()
    val activity = LocalContext.current as? Activity
    val showingAd = remember { mutableStateOf(false) }

    Box {
        AddonScaffold(
            viewModel,
            showingAd,
            RemoteAddonsManager.addonsList.value.find { it.id == entryId?.toIntOrNull() },
            navBack = {
                showingAd.value = true
                AdManager.showInterstitialAd(activity, false) {
                    navBack.invoke()
                }
            },
        )

        // AdLoading is drawn after the scaffold in the same Box, so it covers the whole screen
        // while any ad is pending.
        if (showingAd.value) {
            AdLoading()
        }
    }
}

/**
 * Puts the pager and back button above the scrollable details, with the banner in the bottom bar.
 * A null data value shows Placeholder instead of the details.
 */
@Composable
fun AddonScaffold(
    viewModel: AddonViewModel,
    showingAd: MutableState<Boolean>,
    data: AddonData?,
    navBack: () -> Unit,
) {
    // The scaffold padding keeps the scrolling content clear of the bottom banner.
    Scaffold(
        bottomBar = {
            BottomBanner()
        },
    ) { padding ->
        Box(
            modifier = Modifier
                .padding(padding)
        ) {
            val scrollState = rememberScrollState()

            Column(modifier = Modifier.verticalScroll(scrollState)) {
                Box {
                    // The back button shares this Box with the pager, so when images exist it
                    // floats over the pager's top-left corner. Without images it appears on its
                    // own.
                    if (data != null && data.allImagesUrls.isNotEmpty())
                        ImagePager(data.allImagesUrls)

                    TextButton(
                        modifier = Modifier.padding(horizontal = 15.dp, vertical = 13.dp),
                        onClick = { navBack.invoke() },
                        colors = ButtonDefaults.buttonColors(backgroundColor = BackButtonColor),
                    ) {
                        Icon(painter = painterResource(R.drawable.ic_back), contentDescription = null)
                    }
                }

                if (data == null) {
                    Placeholder()
                } else {
                    AddonDetails(viewModel, showingAd, data)
                }
            }
        }
    }
}
