/*
 * Builds the first premium page in Compose: a headline, an illustration and a caption laid over a
 * page-indicator image, spaced down the screen. Title, Illustration and Caption take strings and
 * painters that are already resolved, so PremiumScreen2 reuses them with its own resources.
 * PremiumScreen1Preview draws the page in AppTheme inside a clipped box sized from the screen
 * height.
 */
package premium.pages

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import ru.siren.head.mods.R

import theme.AccentColor
import theme.AppTheme

@Composable
fun PremiumScreen1Content() {
	// SpaceEvenly shares the free height equally around the title, illustration and caption, so
	// the gaps grow or shrink with the parent's height.
	Column(
		Modifier.fillMaxSize(),
		verticalArrangement = Arrangement.SpaceEvenly,
		horizontalAlignment = Alignment.CenterHorizontally,
	) {
		// With isWrapped false the title is drawn in one plain style, with no accent color.
		Title(stringText = stringResource(id = R.string.prem_screen_1_title), isWrapped = false)
		Illustration(imagePainter = painterResource(id = R.drawable.ic_no_ads))
		Caption(
			stringText = stringResource(id = R.string.prem_screen_1_text),
			pageCountPainter = painterResource(id = R.drawable.ic_page_1))
	}
}

@Composable
fun Illustration(
	imagePainter: Painter,
) {
	Column(
		Modifier.fillMaxWidth(),
		horizontalAlignment = Alignment.CenterHorizontally) {
		Image(
			painter = imagePainter,
			contentDescription = null,
			modifier = Modifier.padding(vertical = 30.dp),
		)
	}
}

@Composable
fun Caption(stringText: String, pageCountPainter: Painter) {
	// The Box puts the indicator image and the text at the same center. The image's 120dp bottom
	// padding makes its box taller below the image, which moves the drawn indicator up relative to
	// the text.
	Box(
		Modifier.fillMaxWidth(),
		contentAlignment = Alignment.Center) {
		Image(
			painter = pageCountPainter,
			contentDescription = null,
			modifier = Modifier.padding(bottom = 120.dp),
		)
		Text(
			text = stringText,
			modifier = Modifier.padding(horizontal = 20.dp, vertical = 20.dp),
			color = Color.DarkGray,
			fontSize = 12.sp,
			textAlign = TextAlign.Center,
		)
	}
}

@Composable
fun Title(
	stringText: String,
	isWrapped: Boolean = false,
	modifier: Modifier = Modifier,
) {
	// When wrapped, the last word is drawn in the accent color
	val splittedString = if (!isWrapped) {
		AnnotatedString(stringText)
	} else {
		// substringAfterLast returns the whole string when there is no space, so a one-word title
		// is fully accented. For example, "Remove all ads" gives lastWord "ads", and dropLast(3)
		// keeps "Remove all " with its trailing space.
		val lastWord = stringText.substringAfterLast(" ")
		buildAnnotatedString {
			append(stringText.dropLast(lastWord.length))
			withStyle(SpanStyle(color = AccentColor)) {
				append(lastWord)
			}
		}
	}
	Text(
		modifier = modifier.padding(horizontal = 20.dp, vertical = 10.dp),
		text = splittedString,
		fontSize = 36.sp,
		fontWeight = FontWeight.Medium,
	)
}

@Composable
fun PremiumScreen1Preview() {
	AppTheme {
		BoxWithConstraints(Modifier.fillMaxSize()) {
			// Takes 160dp off the configured screen height, and the box height is that value
			// divided by 1.2. For example, 800dp gives 640, then about 533dp. clipToBounds cuts
			// off anything drawn past that height.
			val realScreenHeight = LocalConfiguration.current.screenHeightDp - 160
			Box(
				Modifier
					.fillMaxWidth()
					.height((realScreenHeight / 1.2).dp)
					.clipToBounds()) {
				PremiumScreen1Content()
			}
		}
	}
}
