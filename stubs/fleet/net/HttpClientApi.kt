// Stand-in for the host's HTTP service: hands out a JDK HTTP client.
package fleet.net

import java.net.http.HttpClient
import kotlin.coroutines.CoroutineContext

class HttpClientApi(private val client: HttpClient) : CoroutineContext.Element {
  fun httpClient(): HttpClient? = client

  override val key get() = Key

  companion object Key : CoroutineContext.Key<HttpClientApi>
}
