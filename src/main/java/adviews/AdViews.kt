/*
 * Compose pieces for ads: a dimming overlay with a spinner while an ad is pending, the Google
 * banner inside an AndroidView, and a fallback bar of the same height. BannerAd only ever sets the
 * shared flag to true, when a load fails. The caller reads that flag to decide whether to show
 * BannerFallback.
 */
package adviews

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import ru.siren.head.mods.R
import theme.AccentColor

/**
 * Covers the screen while an ad is pending.
 */
@Composable
fun AdLoading() {
    Box(
        Modifier.fillMaxSize().background(Color(0x99000000)),
        contentAlignment = Alignment.Center,
    ) {
        CircularProgressIndicator(color = Color.White)
    }
}

/**
 * The Google banner; sets [visible] true when it fails to load, so the fallback takes its place.
 */
@Composable
fun BannerAd(modifier: Modifier, visible: MutableState<Boolean>) {
    // The factory runs once, when the view is created, so the ad loads once and the listener keeps
    // the first state object it was given; a different state passed on a later recomposition is
    // not seen.
    AndroidView(
        modifier = modifier.fillMaxWidth(),
        factory = { context ->
            AdView(context).apply {
                setAdSize(AdSize.BANNER)
                adUnitId = context.getString(R.string.banner_ad_unit_id)
                adListener = object : AdListener() {
                    // A successful load leaves the flag untouched, so the banner keeps its place.
                    override fun onAdFailedToLoad(error: LoadAdError) {
                        visible.value = true
                    }
                }
                loadAd(AdRequest.Builder().build())
            }
        },
    )
}

/**
 * The app's own bar of banner height with the no-ads offer.
 */
@Composable
fun BannerFallback() {
    // Fifty dp matches the height of the standard banner size, so swapping in the fallback does
    // not shift the layout.
    Box(
        Modifier.fillMaxWidth().height(50.dp).background(AccentColor),
        contentAlignment = Alignment.Center,
    ) {
        Text(stringResource(R.string.prem_screen_3_offer_1), color = Color.White)
    }
}
