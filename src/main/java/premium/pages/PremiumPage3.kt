/*
 * A Compose paywall screen stacks a header, two offer tiles and a purchase button above a price
 * line, all driven by BillingManager.selectedSkuDetails. The header's close button stays hidden
 * until a timed state flag flips. Both the close button and a completed purchase lead to the same
 * navToFeed callback. The purchase path stores navToFeed in BillingManager.onPurchaseComplete
 * before starting the billing flow, so leaving the screen after a purchase depends on
 * BillingManager calling that stored callback. When no SKU is selected, the price line is built
 * from empty strings and the purchase button does nothing.
 */
package premium.pages

import android.app.Activity
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Button
import androidx.compose.material.Icon
import androidx.compose.material.Scaffold
import androidx.compose.material.ScaffoldState
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import billing.BillingManager

import com.android.billingclient.api.BillingFlowParams

import kotlinx.coroutines.delay

import ru.siren.head.mods.R

@Composable
fun PremiumPage3(
    scaffoldState: ScaffoldState = rememberScaffoldState(),
    navToFeed: () -> Unit
) {
    // remember keeps this flag across recompositions. It starts false, so the first frames show no
    // close button.
    val showCloseButton = remember { mutableStateOf(false) }
    // the close button only appears after a short delay
    LaunchedEffect(true) {
        // The effect key is a constant, so this runs once each time the screen enters composition.
        // After 3000 ms (three seconds) the flag is set, and the resulting recomposition passes
        // true to PremiumHeader.
        delay(3000)
        showCloseButton.value = true
    }
    Scaffold(scaffoldState = scaffoldState) {
        // SpaceBetween pins the header to the top and the purchase area to the bottom, leaving the
        // offer row in the space between them.
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.SpaceBetween,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {

            PremiumHeader(
                show = showCloseButton.value,
                navToFeed = navToFeed
            )

            PremiumOffers()

            // trial period, price and subscription period of the selected product
            val priceText = stringResource(R.string.prem_screen_3_text).format(
                BillingManager.formatPeriod(
                    BillingManager.selectedSkuDetails?.freeTrialPeriod ?: "",
                    LocalContext.current
                ),
                BillingManager.selectedSkuDetails?.price ?: "",
                BillingManager.formatPeriod(
                    BillingManager.selectedSkuDetails?.subscriptionPeriod ?: "",
                    LocalContext.current
                )
            )

            // The formatted trial, price and period text is computed here and handed down, so the
            // button composable never reads the SKU for display.
            PremiumPurchaseButton(
                priceText,
                navToFeed
            )

        }
    }
}

@Composable
fun PremiumPurchaseButton(
    stringText: String,
    navToFeed: () -> Unit
) {
    // The cast is needed because launchBillingFlow takes an Activity. If the composition is hosted
    // by a non-Activity context, the `as` cast throws at composition time.
    val context = LocalContext.current as Activity
    Box(
        modifier = Modifier.fillMaxWidth(),
        contentAlignment = Alignment.BottomCenter
    ) {
        // The callback is assigned before the flow is launched so that it is already in place when
        // the purchase result comes back. It is assigned even when no SKU is selected, in which
        // case the let block is skipped and no flow starts.
        Button(
            onClick = {
                BillingManager.onPurchaseComplete = { navToFeed() }
                BillingManager.selectedSkuDetails?.let {
                    val flowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(it)
                        .build()
                    BillingManager.billingClient.launchBillingFlow(
                        context,
                        flowParams
                    ).responseCode
                }
            },
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 20.dp, end = 20.dp, bottom = 130.dp)
        ) {
            // The 130 dp bottom padding on the button lifts it above the price text. Both children
            // share BottomCenter alignment in this Box and would otherwise overlap.
            Text(text = stringResource(R.string.prem_screen_3_button))
        }
        Text(
            text = stringText,
            modifier = Modifier.padding(horizontal = 20.dp, vertical = 20.dp),
            color = Color.White,
            fontSize = 12.sp,
            textAlign = TextAlign.Center
        )
    }
}

@Composable
fun PremiumOffers() {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // SpaceEvenly gives the two fixed-width tiles equal gaps on both sides and between them.
        PremiumOfferItem(
            imgPainter = painterResource(id = R.drawable.ic_no_ads),
            stringText = stringResource(R.string.prem_screen_3_offer_1)
        )
        PremiumOfferItem(
            imgPainter = painterResource(id = R.drawable.ic_install),
            stringText = stringResource(R.string.prem_screen_3_offer_2)
        )
    }
}

@Composable
fun PremiumOfferItem(
    imgPainter: Painter,
    stringText: String
) {
    Column {
        // A null contentDescription marks the image as decorative for accessibility, since the
        // text below carries the meaning. The 130 by 130 dp size keeps both tiles equally wide.
        Image(
            painter = imgPainter,
            contentDescription = null,
            modifier = Modifier
                .width(130.dp)
                .height(130.dp)
        )
        Text(
            modifier = Modifier
                .padding(top = 10.dp),
            text = stringText,
            color = Color.Black,
            fontSize = 16.sp,
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.Center
        )
    }
}

@Composable
fun PremiumHeader(
    show: Boolean,
    navToFeed: () -> Unit
) {
    Box {
        // The close button below is drawn in the same Box, so it overlays the title's top end
        // rather than taking a row of its own.
        Title(
            stringResource(R.string.prem_screen_3_title),
            false,
            Modifier.width(IntrinsicSize.Max)
        )

        if (show) {
            Box(
                modifier = Modifier.fillMaxWidth(),
                contentAlignment = Alignment.TopEnd
            ) {
                // Closing skips the purchase and goes straight to the same destination a completed
                // purchase reaches.
                TextButton(
                    onClick = { navToFeed() },
                    modifier = Modifier
                        .padding(end = 20.dp, top = 10.dp)
                ) {
                    Icon(
                        Icons.Filled.Close,
                        contentDescription = stringResource(id = R.string.prem_screen_1_exit),
                        tint = Color.White
                    )
                }
            }
        }

    }
}
