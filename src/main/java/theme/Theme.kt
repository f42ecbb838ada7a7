/*
 * Defines the app's color constants and wraps content in a Material theme built from them.
 */
package theme

import androidx.compose.material.MaterialTheme
import androidx.compose.material.lightColors
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

val AccentColor = Color(0xFFE65100)
val ButtonColor = Color(0xFF2E7D32)
val SecondaryButtonColor = Color(0xFFC62828)
val BackButtonColor = Color(0xFFECEFF1)
val ProgressBackgroundColor = Color(0xFFE0E0E0)
val GradientTopColor = Color(0x33000000)
val GradientBottomColor = Color(0xDD000000)

/** Mid-tone page background: the pages put both black and white text on it. */
val PageBackgroundColor = Color(0xFF607D8B)

@Composable
fun AppTheme(content: @Composable () -> Unit) {
    // Only primary, secondary and background are set; the other Material colors keep the light
    // palette defaults.
    MaterialTheme(
        colors = lightColors(primary = AccentColor, secondary = ButtonColor, background = PageBackgroundColor),
        content = content,
    )
}
