/*
 * Fetches the add-ons list with Volley. parseNetworkResponse runs on a Volley worker thread,
 * decodes the body as UTF-8 and parses it with Gson into the requested class, and attaches the
 * cache headers. deliverResponse then hands the result to RemoteAddonsManager on the delivery
 * thread.
 */
package addons

import android.util.Log
import com.android.volley.NetworkResponse
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.HttpHeaderParser
import com.google.gson.Gson

/**
 * GET request whose body is parsed with Gson into [type] and handed to RemoteAddonsManager.
 * A failed request is logged and leaves the list as it is.
 */
class AddonsRequest<T>(url: String, private val type: Class<T>) :
    Request<T>(Method.GET, url, Response.ErrorListener { Log.e("AddonsRequest", "Add-ons request failed", it) }) {

    override fun parseNetworkResponse(response: NetworkResponse): Response<T> =
        Response.success(
            Gson().fromJson(String(response.data, Charsets.UTF_8), type),
            HttpHeaderParser.parseCacheHeaders(response)
        )

    override fun deliverResponse(response: T) {
        RemoteAddonsManager.deliver(response as AddonsResponse)
    }
}
