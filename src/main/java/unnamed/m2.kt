package unnamed

import android.annotation.SuppressLint
import android.net.ssl.SSLSockets
import android.os.Build
import java.io.IOException
import javax.net.ssl.SSLSocket

/** ALPN through the android.net.ssl APIs, usable on API 29 and above. */
@SuppressLint("NewApi")
class m2 : bg0 {
  override fun a(sslSocket: SSLSocket): Boolean = SSLSockets.isSupportedSocket(sslSocket)

  @SuppressLint("NewApi")
  override fun b(
    sslSocket: SSLSocket,
    hostname: String?,
    protocols: List<k80>
  ) {
    try {
			c0.q(sslSocket)

      val sslParameters = sslSocket.sslParameters
      // The protocol list is converted by b70.a.a before being set on the socket.
      sslParameters.applicationProtocols = b70.a.a(protocols).toTypedArray()

      // The parameters are a copy, so they must be written back to take effect.
      sslSocket.sslParameters = sslParameters
    } catch (e: IllegalArgumentException) {
      // An IllegalArgumentException is rethrown as IOException for callers.
      throw IOException("Android internal error", e)
    }
  }

  override fun c(): Boolean =
      b70.a.c() && Build.VERSION.SDK_INT >= 29

  @SuppressLint("NewApi")
  override fun d(sslSocket: SSLSocket): String? =
      sslSocket.applicationProtocol.takeIf { it != "" }
}
