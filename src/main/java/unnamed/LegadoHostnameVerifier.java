/*
 * HostnameVerifier that hands each hostname and session unchanged to SSLHelper.d and returns its
 * answer.
 */
package unnamed;

import io.legado.app.help.http.SSLHelper;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

public final class LegadoHostnameVerifier implements HostnameVerifier {
    @Override
    public final boolean verify(String hostname, SSLSession session) {
        return SSLHelper.d(hostname, session);
    }
}
