// Replacement for GitHub's API: an HTTPS server on this machine that answers GET /api/v3/user with
// the login owning the token it is sent, 401 otherwise. Tokens are issued by the host (`token`)
// and by tests; its key pair is made with the JDK's keytool.
package host

import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.nio.file.Files
import java.nio.file.Path
import java.security.KeyStore
import java.security.SecureRandom
import java.util.concurrent.ConcurrentHashMap
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import kotlin.io.path.inputStream

class GithubApi : AutoCloseable {
  private val tokens = ConcurrentHashMap<String, String>()
  private val random = SecureRandom()
  private val server = HttpsServer.create(InetSocketAddress(InetAddress.getByName("localhost"), 0), 0)
  val port: Int get() = server.address.port

  /** Trusts this server's certificate as well as the JDK's usual authorities. */
  val clientSslContext: SSLContext = SSLContext.getInstance("TLS").apply {
    val trusted = KeyStore.getInstance(Path.of(System.getProperty("java.home"), "lib", "security", "cacerts").toFile(), "changeit".toCharArray())
    trusted.setCertificateEntry("github-api", keyStore.getCertificate("server"))
    init(null, TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).apply { init(trusted) }.trustManagers, null)
  }

  init {
    val serverContext = SSLContext.getInstance("TLS").apply {
      init(KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(keyStore, PASSWORD) }.keyManagers, null, null)
    }
    server.httpsConfigurator = HttpsConfigurator(serverContext)
    // Any method and any path that starts with /api/v3/user gets this answer here, unlike GitHub.
    server.createContext("/api/v3/user") { exchange ->
      val token = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("token ")
      // Only the "token " scheme is removed, so a "Bearer" header gives 401 here, though GitHub
      // accepts it.
      val login = tokens[token]
      val (status, body) = when {
        login == null -> 401 to """{"message":"Bad credentials"}"""
        else -> 200 to """{"login":"$login"}"""
      }
      val bytes = body.toByteArray()
      exchange.responseHeaders.add("Content-Type", "application/json")
      exchange.sendResponseHeaders(status, bytes.size.toLong())
      exchange.responseBody.use { it.write(bytes) }
    }
    server.start()
  }

  /** Issues a new token owned by [login]. */
  fun issueToken(login: String): String =
    ("ghp_" + ByteArray(18).also(random::nextBytes).joinToString("") { "%02x".format(it) }).also { tokens[it] = login }

  override fun close() = server.stop(0)

  companion object {
    private val PASSWORD = "github-api".toCharArray()

    /** One key pair a run of the JVM, made by keytool for the name localhost. */
    private val keyStore: KeyStore by lazy {
      val file = Files.createTempDirectory("github-api").resolve("server.p12")
      val keytool = Path.of(System.getProperty("java.home"), "bin", "keytool").toString()
      val process = ProcessBuilder(keytool, "-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048",
                                   "-validity", "30", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost",
                                   "-storetype", "PKCS12", "-keystore", file.toString(),
                                   "-storepass", String(PASSWORD), "-keypass", String(PASSWORD))
        .redirectErrorStream(true).start()
      val output = process.inputStream.readAllBytes().decodeToString()
      check(process.waitFor() == 0) { "keytool failed: $output" }
      KeyStore.getInstance("PKCS12").apply { file.inputStream().use { load(it, PASSWORD) } }
    }
  }
}
