/*
 * A single hand-run test. It waits for add-ons, reads the texts from the semantics tree, and draws
 * the window's decor view into a bitmap that it writes out as a PNG.
 */
package app

import addons.RemoteAddonsManager
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.onAllNodesWithText
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the app as its host does, on the content server's data (-Dcontent.data), prints the texts
 * on the screen and saves target/screenshots/app.png. Run by hand: see README.md.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class AppRunner : AppTest() {
    @Test
    fun start() {
        waitFor { RemoteAddonsManager.addonsList.value.isNotEmpty() }
        // Each node's Text property is a list, flattened so that every string prints on its own
        // line.
        rule.onAllNodesWithText("", substring = true).fetchSemanticsNodes()
            .flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty() }
            .forEach { println("screen: $it") }
        val view = rule.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        // pictures start loading once drawn, and show at a later draw
        repeat(10) {
            rule.runOnUiThread { view.draw(Canvas(bitmap)) }
            val next = System.currentTimeMillis() + 300
            waitFor { System.currentTimeMillis() > next }
        }
        val out = File("target/screenshots/app.png")
        out.parentFile.mkdirs()
        // PNG is lossless, so the quality argument of 100 has no effect.
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: ${out.absolutePath}")
    }
}
