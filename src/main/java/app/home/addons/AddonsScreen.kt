/*
 * Renders one addon either as a large featured card or as a compact list row, using Jetpack
 * Compose. AddonCard draws the cover image, lays a title and a gradient panel over it, and places
 * an AddonItem inside that panel with white text. AddonItem sends each tap according to
 * addonData.locked: locked addons call navToPrem, and all others call navToPost with the addon's
 * id. Both functions take their navigation callbacks from the caller and keep no state of their
 * own.
 */
package app.home.addons

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension

import theme.AccentColor
import theme.GradientBottomColor
import theme.GradientTopColor

import coil.compose.rememberImagePainter

import dev.torvebex.minigid.remote.AddonData

import ru.siren.head.mods.R

@Composable
fun AddonCard(navToPost: (Int) -> Unit, navToPrem: () -> Unit, addonData: AddonData)  {
// The whole card is clickable and always calls navToPost with the id, even when the addon is
// locked. Taps that land on the inner AddonItem row are taken by the row's own clickable instead,
// so those taps follow the locked check.
Box(modifier = Modifier.fillMaxWidth().padding(15.dp,15.dp).clickable{navToPost(addonData.id)},contentAlignment = Alignment.Center) {
   // Coil loads topImageUrl asynchronously. It shows the placeholder drawable until the image
   // arrives, then crossfades to it. Crop scales the image to fill the full width and the 330dp
   // height, trimming whatever overflows.
   Image(
        painter = rememberImagePainter(
            data = addonData.topImageUrl,
            builder = {
                crossfade(true)
                placeholder(R.drawable.placeholder)
            }
        ),
        contentDescription = null,
        modifier = Modifier.fillMaxWidth().height(330.dp).clip(RoundedCornerShape(10.dp)),
        contentScale = ContentScale.Crop)

    // Title and item panel are laid over the cover image
    Column(modifier = Modifier.fillMaxSize(),verticalArrangement = Arrangement.Top) {
    // The Column fills the Box, whose height comes from the 330dp image. With Top arrangement,
    // this title sits at the top of the cover and the panel follows directly below it.
    Text(
            text = stringResource(R.string.home_daily_title),
            fontSize = 30.sp,
            color = Color.White,
            fontWeight = FontWeight.SemiBold,
            modifier = Modifier.padding(15.dp)
        )
    // Only the bottom corners are rounded, using the same 10dp radius as the image clip. The
    // gradient runs from GradientTopColor to GradientBottomColor.
    Box(
            modifier = Modifier.fillMaxWidth().background(
                    brush = Brush.verticalGradient(
                            colors = listOf(GradientTopColor, GradientBottomColor)
                        ),
                    shape = RoundedCornerShape(
                            topStart = 0.dp,
                            topEnd = 0.dp,
                            bottomEnd = 10.dp,
                            bottomStart = 10.dp
                        )
                ).padding(horizontal = 15.dp, vertical = 10.dp)
        ) {
        // White text is passed here because the row sits on the gradient panel. AddonItem
        // otherwise defaults to black.
        AddonItem(navToPost, navToPrem, addonData, Color.White)
    }
    }
    }
}

/**
 * textColor applies only to the title. The button picks its own colours from the locked state.
 */
@Composable
fun AddonItem(navToPost: (Int) -> Unit, navToPrem: () -> Unit, addonData: AddonData, textColor: Color = Color.Black) {
    Row(
            modifier = Modifier.fillMaxWidth().clickable {
                // The button's onClick repeats this same check, so the row and the button always
                // lead to the same destination.
                if (addonData.locked) {
                    navToPrem()
                } else {
                    navToPost(addonData.id)
                }
            },
            verticalAlignment = Alignment.CenterVertically
        ) {
     ConstraintLayout(modifier = Modifier.fillMaxWidth()) {
            // The title is placed between the thumbnail and the button. All three refs are also
            // centred vertically against the parent.
            val (button, title, image) = createRefs()

            // This reuses the cover URL, cropped to a 60dp square thumbnail.
            Image(
                    painter = rememberImagePainter(
                        data = addonData.topImageUrl,
                        builder = {
                            crossfade(true)
                            placeholder(R.drawable.placeholder)
                        }
                    ),
                    contentDescription = null,
                    modifier = Modifier.width(60.dp).height(60.dp)
                        .clip(RoundedCornerShape(10.dp))
                        .constrainAs(image) {
                            top.linkTo(parent.top)
                            start.linkTo(parent.start)
                            bottom.linkTo(parent.bottom)
                        },
                    contentScale = ContentScale.Crop
                )

            Text(
                    text = addonData.title.rendered,
                    fontSize = 14.sp,
                    fontWeight =FontWeight.SemiBold,
                    color = textColor,
                    maxLines = 2,
                    modifier = Modifier.padding(horizontal = 15.dp).constrainAs(title) {
                        // fillToConstraints sets the title width to the space left between the
                        // thumbnail and the button, minus 15dp of padding on each side. Long
                        // titles therefore wrap, and are cut after two lines, instead of running
                        // under the button.
                        width = Dimension.fillToConstraints
                        top.linkTo(parent.top)
                        start.linkTo(image.end)
                        end.linkTo(button.start)
                        bottom.linkTo(parent.bottom)
                    }
                )

            // A corner size of 100 percent gives the button fully rounded pill ends.
            Button(
                    modifier = Modifier.clip(RoundedCornerShape(100))
                        .constrainAs(button) {
                            top.linkTo(parent.top)
                            end.linkTo(parent.end)
                            bottom.linkTo(parent.bottom)
                        },
                    onClick = {
                        if (addonData.locked) {
                            // Locked addons show the premium label as white text on AccentColor.
                            // Unlocked addons swap these colours, with AccentColor text on a white
                            // background.
                            navToPrem()
                        } else {
                            navToPost(
                                    addonData.id
                                )
                        }
                    },
                    colors = if (addonData.locked) ButtonDefaults.buttonColors(
                            backgroundColor = AccentColor
                        ) else ButtonDefaults.buttonColors(
                            backgroundColor = Color.White
                        ),
                    content = {
                        Text(
                                text = if (addonData.locked) stringResource(
                                    R.string.home_item_premium_btn
                                ) else stringResource(R.string.home_item_btn),
                                fontSize = 13.sp,
                                fontWeight = FontWeight.Bold,
                                color = if (addonData.locked) Color.White else AccentColor
                            )
                    }
                )
}
    }
}
