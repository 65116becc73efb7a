// Stand-in for the newspaper server (a small working replacement): serves the page PDFs kept in a
// folder, one sub-folder per paper and date: <root>/<paperName>/<yyyy-MM-dd>/*.pdf.
package standin

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class NewsServer(private val root: File) {
    private var server: HttpServer? = null

    /** Binds to this machine only; port 0 takes a free one. Returns the base URL. */
    fun start(port: Int = 0): String {
        val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        http.createContext("/newspaper") { exchange -> exchange.use { answerPaper(it) } }
        http.createContext("/papers/") { exchange -> exchange.use { answerFile(it) } }
        http.start()
        server = http
        return "http://localhost:${http.address.port}/"
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    /** The folder for a paper on a date: the home screen asks with "dd-MMM-yyyy", the reader with "dd MMM yyyy". */
    fun folder(paperName: String, date: Date): File =
        File(root, paperName + "/" + SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(date))

    private fun answerPaper(exchange: HttpExchange) {
        val query = (exchange.requestURI.rawQuery ?: "").split("&").filter { it.contains("=") }
            .associate { URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        val date = parseDate(query["date"] ?: "")
        val pages = if (date == null) emptyList()
        else folder(query["paperName"] ?: "", date).listFiles { file -> file.name.endsWith(".pdf") }
            ?.sortedBy { it.name } ?: emptyList()
        if (pages.isEmpty()) {
            send(exchange, 404, "{\"error\":\"no paper for this date\"}".toByteArray(), "application/json")
            return
        }
        val host = "http://" + exchange.requestHeaders.getFirst("Host") + "/papers/"
        val urls = pages.joinToString(",") { "\"" + host + it.relativeTo(root).invariantSeparatorsPath + "\"" }
        val publishedAt = SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).format(date!!)
        val json = "{\"pages\":[$urls],\"totalPages\":\"${pages.size}\",\"publishedAt\":\"$publishedAt\"}"
        send(exchange, 200, json.toByteArray(), "application/json")
    }

    private fun answerFile(exchange: HttpExchange) {
        val file = File(root, URLDecoder.decode(exchange.requestURI.rawPath.removePrefix("/papers/"), "UTF-8"))
        if (!file.isFile || !file.canonicalPath.startsWith(root.canonicalPath + File.separator)) {
            send(exchange, 404, ByteArray(0), "text/plain")
        } else {
            send(exchange, 200, file.readBytes(), "application/pdf")
        }
    }

    private fun parseDate(text: String): Date? {
        for (pattern in listOf("dd-MMM-yyyy", "dd MMM yyyy")) {
            for (locale in listOf(Locale.getDefault(), Locale.ENGLISH)) {
                try {
                    return SimpleDateFormat(pattern, locale).apply { isLenient = false }.parse(text)
                } catch (e: ParseException) {
                }
            }
        }
        return null
    }

    /** Every answer carries its Content-Length. */
    private fun send(exchange: HttpExchange, status: Int, body: ByteArray, type: String) {
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(status, if (body.isEmpty()) -1 else body.size.toLong())
        if (body.isNotEmpty()) exchange.responseBody.write(body)
    }
}
