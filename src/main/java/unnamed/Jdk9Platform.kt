/*
 * Sets and reads TLS ALPN protocols through the SSLSocket application-protocol API;
 * supportsApplicationProtocols is computed once, when the companion loads.
 */
package unnamed

import javax.net.ssl.SSLParameters
import javax.net.ssl.SSLSocket
import okhttp3.Protocol
import okhttp3.internal.platform.Platform

class Jdk9Platform : Platform() {

  override fun configureTlsExtensions(
    sslSocket: SSLSocket,
    hostname: String?,
    protocols: List<Protocol>,
  ) {
    val sslParameters: SSLParameters = sslSocket.sslParameters
    val names = alpnProtocolNames(protocols).toTypedArray()
    sslParameters.applicationProtocols = names
    // The edited parameters must be assigned back to the socket for the new protocol list to
    // apply.
    sslSocket.sslParameters = sslParameters
  }

  override fun getSelectedProtocol(sslSocket: SSLSocket): String? {
    return try {
      // Both null and empty mean no protocol was negotiated, and each becomes null.
      sslSocket.applicationProtocol.takeIf { it != null && it != "" }
    } catch (_: UnsupportedOperationException) {
      null
    }
  }

  companion object {
    @JvmField
    val supportsApplicationProtocols = isSupported()

    private fun isSupported(): Boolean {
      // A spec version like 11 passes directly; 1.8 does not parse as an integer, so the method
      // lookup decides.
      val javaVersion = System.getProperty("java.specification.version")?.toIntOrNull()

      return if (javaVersion != null) {
        javaVersion >= 9
      } else {
        try {
          SSLSocket::class.java.getMethod("getApplicationProtocol")
          true
        } catch (ignored: NoSuchMethodException) {
          false
        }
      }
    }
  }
}
