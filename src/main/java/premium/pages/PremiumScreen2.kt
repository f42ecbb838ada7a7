/*
 * Builds the second premium page from the shared Title, Illustration and Caption pieces, each fed
 * with this page's own string and drawable resources.
 */
package premium.pages

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource

import ru.siren.head.mods.R

@Composable
fun PremiumScreen2Content() {
	Column(
		Modifier.fillMaxSize(),
		verticalArrangement = Arrangement.SpaceEvenly,
		horizontalAlignment = Alignment.CenterHorizontally,
	) {
		// isWrapped true makes Title color the last space-separated word of this title with
		// AccentColor.
		Title(
			stringText = stringResource(id = R.string.prem_screen_2_title),
			isWrapped = true
		)
		Illustration(imagePainter = painterResource(id = R.drawable.ic_install))
		Caption(
			stringText = stringResource(id = R.string.prem_screen_2_text),
			pageCountPainter = painterResource(id = R.drawable.ic_page_2)
		)
	}
}
