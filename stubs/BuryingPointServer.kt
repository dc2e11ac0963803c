// Stand-in for the burying-point server, which can't be had: on the port it is given (0 for any)
// it takes each upload, decodes q and ac, prints them and keeps them for its caller.
package stubs

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.LinkedBlockingQueue

class BuryingPointServer(port: Int) {
    val received = LinkedBlockingQueue<Map<String, String>>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    val url = "http://127.0.0.1:${server.address.port}/"

    init {
        server.createContext("/") { exchange ->
            val form = exchange.requestBody.readBytes().decodeToString().split("&")
                .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
            println("burying-point server received: $form")
            exchange.sendResponseHeaders(200, -1)
            exchange.close()
            received.add(form)
        }
        server.start()
    }

    fun stop() = server.stop(0)
}
