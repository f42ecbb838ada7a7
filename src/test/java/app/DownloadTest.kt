/*
 * Drives the add-on page through choosing, downloading and importing a file, and checks the saved
 * bytes and the intent started afterwards.
 */
package app

import addons.RemoteAddonsManager
import android.os.Environment
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.espresso.Espresso
import contentserver.ContentServer
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

class DownloadTest : AppTest() {
    /**
     * Folder under the public Downloads directory where the test expects saved files.
     */
    private val downloads = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "appDownloads")

    @Before
    fun openFeed() = waitFor { RemoteAddonsManager.addonsList.value.size == 4 }

    private fun click(text: String) {
        rule.onNodeWithText(text).performClick()
        // Waits for Compose after each click so the next lookup sees the new screen.
        rule.waitForIdle()
    }

    private fun shown(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun chosenFileIsDownloadedAndHandedToTheGame() {
        click("Siren Head Classic")
        // The page's toggleable node is clicked before Download, in both tests.
        rule.onNode(isToggleable()).performClick()
        click("Download")
        assertTrue(shown("Add-on (1.20)"))
        click("World map")
        click("Select")
        // Select closed the dialog and chose World map, so the next Download starts the transfer
        // instead of reopening the choice.
        assertFalse(shown("Choose a file"))
        click("Download")
        waitFor { shown("Import") }

        val file = File(downloads, "siren-head-map.mcworld")
        // Byte-for-byte equal to the file the server holds.
        assertArrayEquals(File(ContentServer.DATA, "files/siren-head-map.mcworld").readBytes(), file.readBytes())
        assertTrue(File(downloads, ".nomedia").exists())

        click("Import")
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        // The import intent's data is the game's import scheme followed by the saved file's
        // absolute path.
        assertEquals("minecraft://?import=${downloads.path}/siren-head-map.mcworld", intent.dataString)
    }

    @Test
    fun dismissedChoiceAndMissingFileLeaveNothingToImport() {
        rule.onNode(hasScrollAction()).performScrollToNode(hasText("Light Head"))
        click("Light Head")
        rule.onNode(isToggleable()).performClick()
        click("Download")
        // Back dismisses the SelectionDialog, which calls onDismiss without onSelect.
        Espresso.pressBack()
        rule.waitForIdle()
        assertFalse(shown("Choose a file"))
        // still nothing chosen: the button opens the choice again
        click("Download")
        click("Old version (missing on the server)")
        click("Select")
        click("Download")
        // The failed download clears downloadState, so the page drops its downloading label.
        waitFor { !shown("Downloading") }
        assertTrue(shown("Download"))
        assertFalse(shown("Import"))
        assertFalse(File(downloads, "light-head-old.mcaddon").exists())
    }
}
