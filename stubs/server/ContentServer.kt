// Stand-in for the app's content server (not to be had here): a small HTTPS server on this machine.
// GET <path>?include=<ids>&_fields=<keys> answers the posts of <data>/posts.json whose id is in
// include, in include's order, each reduced to the fields in _fields; any other GET serves the file
// at that path in the data folder (pictures, downloads), 404 when missing.
package contentserver

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyStore
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

class ContentServer(private val dataDir: File, port: Int = PORT) {
    private val server = HttpsServer.create(InetSocketAddress("localhost", port), 0)

    init {
        // the JDK's own TLS, whatever provider the app's host puts first
        val keys = KeyManagerFactory.getInstance("SunX509", "SunJSSE")
        keys.init(keyStore(), PASSWORD.toCharArray())
        server.httpsConfigurator = HttpsConfigurator(SSLContext.getInstance("TLS", "SunJSSE").apply { init(keys.keyManagers, null, null) })
        server.createContext("/") { exchange -> exchange.use { answer(it) } }
    }

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)

    private fun answer(exchange: HttpExchange) {
        val query = exchange.requestURI.rawQuery.orEmpty().split("&").filter { "=" in it }
            .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        val include = query["include"]
        if (include != null) {
            val posts = File(dataDir, "posts.json")
            if (!posts.isFile) return send(exchange, 404, "text/plain", "no posts".toByteArray())
            val byId = JsonParser.parseString(posts.readText()).asJsonArray.map { it.asJsonObject }
                .associateBy { it["id"].asString }
            val fields = query["_fields"]?.split(",")
            val answer = JsonArray()
            include.split(",").mapNotNull { byId[it.trim()] }.forEach { post ->
                answer.add(if (fields == null) post else JsonObject().apply {
                    fields.filter { post.has(it) }.forEach { add(it, post[it]) }
                })
            }
            return send(exchange, 200, "application/json; charset=utf-8", Gson().toJson(answer).toByteArray())
        }
        val file = File(dataDir, exchange.requestURI.path)
        if (!file.isFile) return send(exchange, 404, "text/plain", "not found".toByteArray())
        send(exchange, 200, "application/octet-stream", file.readBytes())
    }

    private fun send(exchange: HttpExchange, code: Int, type: String, body: ByteArray) {
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(code, body.size.toLong())
        exchange.responseBody.write(body)
    }

    companion object {
        /** Settings: -Dcontent.port (the port that the app's addons_base names) and -Dcontent.data. */
        val PORT: Int = Integer.getInteger("content.port", 18443)
        val DATA = File(System.getProperty("content.data", "stubs/server/data"))
        val KEYSTORE = File("stubs/server/localhost.p12")
        const val PASSWORD = "changeit"

        private fun keyStore() = KeyStore.getInstance("PKCS12").apply { KEYSTORE.inputStream().use { load(it, PASSWORD.toCharArray()) } }

        /** Trusts the server's certificate for this process, as a device with it installed would. */
        fun trustServerCertificate() {
            System.setProperty("javax.net.ssl.trustStore", KEYSTORE.absolutePath)
            System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD)
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
        }
    }
}
