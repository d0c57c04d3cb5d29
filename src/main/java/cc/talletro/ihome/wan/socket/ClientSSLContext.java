/*
 * Builds a TLS context whose client key comes from a BKS keystore on the classpath and whose
 * server check defers to the platform's default X509 trust manager. A ServerTrustManager is
 * created inside getSSLContext. Any failure there or later is caught, so callers get null if
 * SSLContext.getInstance failed, and otherwise a context that may not have been initialised.
 */
package cc.talletro.ihome.wan.socket;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class ClientSSLContext {

    public SSLContext getSSLContext() {
        KeyManagerFactory keyManagerFactory;
        SSLContext sslContext = null;
        try {
            sslContext = SSLContext.getInstance("TLS");
            keyManagerFactory = KeyManagerFactory.getInstance("X509");
            TrustManager[] trustManager = {new ServerTrustManager()};
            // The same password opens the keystore and unlocks its private keys for the key
            // manager.
            String pwd = "<KEYSTORE_PASSWORD>";
            KeyStore ks = KeyStore.getInstance("BKS");
            ks.load(ClientSSLContext.this.getClass().getClassLoader().getResourceAsStream("clientCert_ANDROID.bks"),
                    pwd.toCharArray());
            keyManagerFactory.init(ks, pwd.toCharArray());
            sslContext.init(keyManagerFactory.getKeyManagers(), trustManager, null);
        } catch (Exception e) {
            // ignore
        }
        return sslContext;
    }

    final class ServerTrustManager implements X509TrustManager {

        private final X509TrustManager defaultTrustManager;

        ServerTrustManager() throws GeneralSecurityException {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trust anchors.
            tmf.init((KeyStore) null);
            X509TrustManager found = null;
            // Takes the first X509TrustManager found. If there is none, construction throws, and
            // getSSLContext's catch absorbs it.
            for (TrustManager tm : tmf.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    found = (X509TrustManager) tm;
                    break;
                }
            }
            if (found == null) {
                throw new KeyStoreException("No X509TrustManager available");
            }
            defaultTrustManager = found;
        }

        @Override
        public final void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            // Rejects every client chain, so this manager can only validate servers.
            throw new CertificateException("Client is not trusted.");
        }

        @Override
        public final void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            // Server chains pass or fail exactly as the default trust manager decides.
            defaultTrustManager.checkServerTrusted(chain, authType);
        }

        @Override
        public final X509Certificate[] getAcceptedIssuers() {
            return defaultTrustManager.getAcceptedIssuers();
        }

    }
}
