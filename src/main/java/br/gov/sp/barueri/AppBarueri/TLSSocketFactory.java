/*
 * A socket factory built on the HTTP library's SSL socket factory, limiting each new socket to the
 * protocols whose names start with "TLS". For example, if a socket supports SSLv3, TLSv1 and
 * TLSv1.2, only TLSv1 and TLSv1.2 stay enabled, and SSL-only protocols are switched off.
 */
package br.gov.sp.barueri.AppBarueri;

import com.loopj.android.http.MySSLSocketFactory;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

class TLSSocketFactory extends MySSLSocketFactory {

    final SSLContext sslContext = SSLContext.getInstance("TLS");

    public TLSSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
        super(truststore);
    }

    @Override
    public Socket createSocket() throws IOException {
        SSLSocket ss = (SSLSocket) super.createSocket();
        // Filters the protocols this socket reports as supported, so only names it can actually
        // enable are passed in.
        ss.setEnabledProtocols(tlsProtocols(ss.getSupportedProtocols()));
        return ss;
    }

    /**
     * Returns an empty array if no supported protocol starts with "TLS".
     */
    private static String[] tlsProtocols(String[] supported) {
        List<String> protocols = new ArrayList<>();
        for (String protocol : supported) {
            if (protocol.startsWith("TLS")) {
                protocols.add(protocol);
            }
        }
        return protocols.toArray(new String[0]);
    }

}
