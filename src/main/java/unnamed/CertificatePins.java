/*
 * Turns an X.509 certificate into a pin string: the encoded public key bytes are copied, digested
 * with SHA-256, base64-encoded and prefixed with "sha256/".
 */
package unnamed;

import java.security.cert.X509Certificate;

public abstract class CertificatePins {
    public static String toSha256Pin(X509Certificate certificate) {
        byte[] encoded = certificate.getPublicKey().getEncoded();
        encoded.getClass();
        int length = encoded.length;
        Util.checkOffsetAndCount(encoded.length, 0L, length);
        return "sha256/".concat(new DigestBytes(ArrayUtils.copyOfRange(encoded, 0, length)).digest("SHA-256").base64());
    }
}
