package pinning;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Base64;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * TLS socket factory that trusts a server only when the public key of its certificate (the first
 * one in the chain it presents) is the pinned key. The pin is the base64 text of the key's DER
 * SubjectPublicKeyInfo, the form MeetDocApplication hands in ("MIIBIjANBgkq..." for RSA 2048).
 * Certificate authorities play no part: a certificate with another key is refused even if a
 * trusted CA signed it, and an expired certificate is refused as well.
 */
public class PinnedSslSocketFactory extends SSLSocketFactory {

    private final SSLSocketFactory delegate;

    public PinnedSslSocketFactory(String base64PublicKey) throws KeyManagementException, NoSuchAlgorithmException {
        final byte[] pinned = Base64.getMimeDecoder().decode(base64PublicKey);
        TrustManager pinningTrustManager = new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                throw new CertificateException("Client certificates are not accepted");
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                if (chain == null || chain.length == 0) {
                    throw new CertificateException("The server sent no certificate");
                }
                X509Certificate leaf = chain[0];
                leaf.checkValidity();
                // Constant-time comparison of the DER SubjectPublicKeyInfo bytes.
                if (!MessageDigest.isEqual(pinned, leaf.getPublicKey().getEncoded())) {
                    throw new CertificateException("Server public key does not match the pinned key");
                }
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        };
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, new TrustManager[]{pinningTrustManager}, null);
        delegate = context.getSocketFactory();
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        return delegate.createSocket(s, host, port, autoClose);
    }

    @Override
    public Socket createSocket() throws IOException {
        return delegate.createSocket();
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return delegate.createSocket(host, port);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return delegate.createSocket(host, port, localHost, localPort);
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return delegate.createSocket(host, port);
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return delegate.createSocket(address, port, localAddress, localPort);
    }
}
