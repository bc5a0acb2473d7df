package io.legado.app.help.http;

import javax.net.ssl.SSLSession;

import okhttp3.internal.tls.OkHostnameVerifier;

/** TLS helpers of the book-source HTTP client. */
public final class SSLHelper {
    private SSLHelper() {
    }

    /** Whether the server's certificate in session is valid for hostname (OkHttp's hostname rules). */
    public static boolean d(String hostname, SSLSession session) {
        return OkHostnameVerifier.INSTANCE.verify(hostname, session);
    }
}
