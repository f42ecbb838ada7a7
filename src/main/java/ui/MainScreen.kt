/*
 * Builds the app's navigation: a NavHost with the feed as start route, an add-on page route that
 * carries the entry id, and a three-page premium pager. The feed reads RemoteAddonsManager's flow,
 * so it redraws whenever a request delivers. Its callbacks push the post or premium route, and the
 * premium pages return by popping back to the feed.
 */
package ui

import addon.screens.AddonScreen
import addons.RemoteAddonsManager
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import app.home.addons.AddonCard
import app.home.addons.AddonItem
import com.google.accompanist.pager.ExperimentalPagerApi
import com.google.accompanist.pager.HorizontalPager
import com.google.accompanist.pager.rememberPagerState
import dev.torvebex.minigid.AppOpenManager
import premium.pages.PremiumPage3
import premium.pages.PremiumScreen1Content
import premium.pages.PremiumScreen2Content
import theme.AppTheme

object MainScreen {
    /**
     * The app's screens: the add-ons feed, an add-on's page and the premium pages.
     */
    val content: @Composable () -> Unit = {
        AppTheme {
            val navController = rememberNavController()
            // Pops everything above the feed entry but keeps the feed itself, so the premium pages
            // close back to the same list instead of stacking a new feed.
            val navToFeed: () -> Unit = { navController.popBackStack("feed", false) }
            NavHost(navController, startDestination = "feed") {
                composable("feed") {
                    Feed(navToPost = { navController.navigate("post/$it") }, navToPrem = { navController.navigate("premium") })
                }
                composable("post/{entryId}") {
                    // The argument has no declared type, so it comes back as a string, or as null
                    // if it is absent.
                    AddonScreen(it.arguments?.getString("entryId")) { navController.popBackStack() }
                }
                composable("premium") {
                    Premium(navToFeed)
                }
            }
        }
    }
}

/**
 * The first add-on as the daily card, the others as rows.
 */
@Composable
fun Feed(navToPost: (Int) -> Unit, navToPrem: () -> Unit) {
    val addons = RemoteAddonsManager.addonsList.collectAsState()
    // From here on, returning to the foreground may show the app-open ad.
    LaunchedEffect(Unit) { AppOpenManager.skipStartupAd = false }
    LazyColumn {
        // An empty list shows neither card nor rows; with four add-ons, index 0 becomes the card
        // and indexes 1 to 3 become rows.
        addons.value.firstOrNull()?.let { daily ->
            item { AddonCard(navToPost, navToPrem, daily) }
        }
        items(addons.value.drop(1)) {
            Box(Modifier.padding(horizontal = 15.dp, vertical = 5.dp)) { AddonItem(navToPost, navToPrem, it) }
        }
    }
}

@OptIn(ExperimentalPagerApi::class)
@Composable
fun Premium(navToFeed: () -> Unit) {
    // Page 2, and any higher index, falls to the else branch, which is the last page.
    HorizontalPager(state = rememberPagerState(pageCount = 3)) { page ->
        when (page) {
            0 -> PremiumScreen1Content()
            1 -> PremiumScreen2Content()
            else -> PremiumPage3(navToFeed = navToFeed)
        }
    }
}
