package com.renvetia.tv

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList

/** A static file server on 127.0.0.1 for the tests: each path serves its body, any other a 404. */
class LocalHttpServer : AutoCloseable {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val files = mutableMapOf<String, ByteArray>()
    val requests = CopyOnWriteArrayList<String>()
    val url get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/") { exchange ->
            requests += "${exchange.requestMethod} ${exchange.requestURI.path}"
            val body = files[exchange.requestURI.path]
            val head = exchange.requestMethod == "HEAD"
            exchange.sendResponseHeaders(if (body == null) 404 else 200, if (body == null || head) -1 else body.size.toLong())
            if (body != null && !head) exchange.responseBody.write(body)
            exchange.close()
        }
        server.start()
    }

    fun serve(path: String, body: String) {
        files[path] = body.toByteArray()
    }

    /** Serves stubs/playlist-server with its URLs pointing here; returns the playlist's URL. */
    fun serveStubPlaylist(): String {
        val root = File("stubs/playlist-server")
        root.walk().filter { it.isFile }.forEach { file ->
            val path = "/" + file.relativeTo(root).path
            files[path] = if (file.extension.startsWith("m3u")) {
                file.readText().replace("http://127.0.0.1:8000", url).toByteArray()
            } else file.readBytes()
        }
        return "$url/playlist.m3u"
    }

    override fun close() = server.stop(0)
}
