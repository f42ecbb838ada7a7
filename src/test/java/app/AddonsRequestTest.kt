/*
 * Sends add-on requests to the local content server and checks what RemoteAddonsManager ends up
 * holding.
 */
package app

import addons.AddonsRequest
import addons.AddonsResponse
import addons.RemoteAddonsManager
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley
import dev.torvebex.minigid.remote.AddonData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import premium.PremiumState

class AddonsRequestTest : AppTest() {
    private val server = "https://localhost:18443"

    /**
     * Waits for the app's own startup request to deliver first, so its late answer cannot
     * overwrite a list that a test has just requested.
     */
    @Before
    fun startRequestDone() = waitFor { RemoteAddonsManager.addonsList.value.size == 4 }

    /**
     * Empties the list before sending, so an error answer, which only logs, returns an empty list.
     * The finished listener fires on success and on error alike, and waitFor pumps the main
     * looper, where Volley delivers.
     */
    private fun request(url: String): List<AddonData> {
        RemoteAddonsManager.addonsList.value = listOf()
        var finished = false
        val queue = Volley.newRequestQueue(rule.activity)
        queue.addRequestFinishedListener(RequestQueue.RequestFinishedListener<Any> { finished = true })
        queue.add(AddonsRequest(url, AddonsResponse::class.java))
        waitFor { finished }
        return RemoteAddonsManager.addonsList.value
    }

    @Test
    fun answerIsParsedWithPicturesAndOddRowsLockedWhilePremiumIsOff() {
        val url = "$server/api/posts?include=103,101,102&_fields=id,title,content,meta_box"
        val addons = request(url)
        assertEquals(listOf(103, 101, 102), addons.map { it.id })
        assertEquals(listOf("$server/img/101-a.png", "$server/img/101-b.png"), addons[1].allImagesUrls)
        assertEquals("World map", addons[1].meta_box.download_files[1].title)
        // a field that was not asked for is not sent
        assertNull(addons[0].topImageUrl as String?)
        // Positions 0, 1 and 2 give false, true, false, because only index 1 is odd.
        assertEquals(listOf(false, true, false), addons.map { it.locked })

        PremiumState.unlocked = true
        assertEquals(listOf(false, false, false), request(url).map { it.locked })
    }

    @Test
    fun anErrorAnswerLeavesTheListEmpty() {
        assertEquals(listOf<AddonData>(), request("$server/api/missing"))
    }
}
