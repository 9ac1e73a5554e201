/*
 * Lets OkHttp negotiate ALPN on Android 10 and above through android.net.ssl.SSLSockets.
 * isSupported gates the adapter by platform and API level, matchesSocket accepts a socket per
 * call, configureTlsExtensions enables session tickets and sets the ALPN list before the
 * handshake, and getSelectedProtocol reads the negotiated protocol afterwards.
 */
package unnamed

import android.annotation.SuppressLint
import android.net.ssl.SSLSockets
import android.os.Build
import java.io.IOException
import javax.net.ssl.SSLSocket
import okhttp3.Protocol
import okhttp3.internal.platform.Platform
import okhttp3.internal.platform.android.SocketAdapter

/** ALPN through the android.net.ssl APIs, usable on API 29 and above. */
@SuppressLint("NewApi")
class Android10SocketAdapter : SocketAdapter {
  override fun matchesSocket(sslSocket: SSLSocket): Boolean = SSLSockets.isSupportedSocket(sslSocket)

  @SuppressLint("NewApi")
  override fun configureTlsExtensions(
    sslSocket: SSLSocket,
    hostname: String?,
    protocols: List<Protocol>
  ) {
    try {
      SSLSockets.setUseSessionTickets(sslSocket, true)

      val sslParameters = sslSocket.sslParameters
      // The protocol list is converted to ALPN names before being set on the socket.
      sslParameters.applicationProtocols = Platform.alpnProtocolNames(protocols).toTypedArray()

      // Assigning the edited parameters back is what applies the ALPN list to the socket.
      sslSocket.sslParameters = sslParameters
    } catch (e: IllegalArgumentException) {
      throw IOException("Android internal error", e)
    }
  }

  override fun isSupported(): Boolean =
      Platform.isAndroid && Build.VERSION.SDK_INT >= 29

  @SuppressLint("NewApi")
  override fun getSelectedProtocol(sslSocket: SSLSocket): String? =
      sslSocket.applicationProtocol.takeIf { it != "" }
}
