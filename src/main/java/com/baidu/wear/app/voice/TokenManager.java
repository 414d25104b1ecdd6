/*
 * Runs POST requests through a client built per call. That client uses a TLS socket factory over
 * the platform's default trust managers, strict host name checks, 30-second timeouts and an
 * optional proxy route. executeWithToken sends the URL alone, with no body or headers, and
 * attaches nothing further to it. If building the configured client throws, a default client is
 * used instead.
 */
package com.baidu.wear.app.voice;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.wear.common.util.Logger;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class TokenManager {
    /**
     * Created lazily under the class lock; the first caller's context is kept and later context
     * arguments are ignored.
     */
    private static TokenManager instance;
    private Context context;

    public synchronized static TokenManager getInstance(Context context) {
        if (instance == null) {
            instance = new TokenManager(context);
        }
        return instance;
    }

    private TokenManager(Context context) {
        // Keeping the application context stops the singleton from holding an Activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Builds a new client for every call, and the caller must read the response entity.
     */
    HttpResponse executeWithToken(String url) throws ClientProtocolException, IOException {
        HttpPost post = new HttpPost(url);
        HttpClient client = createHttpClient();
        HttpResponse response = client.execute(post);
        return response;
    }


    /**
     * Passes the trust store to the Apache superclass but creates every socket from its own
     * SSLContext.
     */
    private class TlsSocketFactory extends SSLSocketFactory {

        SSLContext sslContext = SSLContext.getInstance("TLS");

        public TlsSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException,
                KeyStoreException, UnrecoverableKeyException {
            super(truststore);

            // Used only when the default factory returns no trust managers.
            TrustManager tm = new TrustManager() {
            };
            TrustManagerFactory tmf = TrustManagerFactory.getInstance("X509");
            // A null KeyStore makes the factory use the system's default certificate store.
            tmf.init((KeyStore) null);
            TrustManager[] trustManagers = tmf.getTrustManagers();
            TrustManager[] x509TrustManagers;
            if (trustManagers.length == 0) {
                x509TrustManagers = new TrustManager[] { tm };
            } else {
                x509TrustManagers = trustManagers;
            }
            // No key managers means no client certificate is offered, and a null SecureRandom
            // selects the default source.
            sslContext.init(null, x509TrustManagers, null);
        }

        @Override
        public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException,
                UnknownHostException {

            // Layers TLS over an existing connection, such as one through a proxy, then checks the
            // host name with the verifier set in createHttpClient. A mismatch throws an
            // IOException.
            Socket s = sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
            getHostnameVerifier().verify(host, (SSLSocket) s);
            return s;
        }

        @Override
        public Socket createSocket() throws IOException {
            return sslContext.getSocketFactory().createSocket();
        }
    }

    private HttpClient createHttpClient() {
        try {
            // An empty store loaded with nulls so the superclass gets an initialized KeyStore.
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            trustStore.load(null, null);
            SSLSocketFactory sf = new TlsSocketFactory(trustStore);
            sf.setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
            HttpParams params = new BasicHttpParams();
            com.baidu.android.common.b.a proxy = new com.baidu.android.common.b.a(context);
            String host = proxy.b();
            String port = proxy.c();
            // With a non-empty host, the port is parsed as a number and host:port becomes the
            // default proxy, so host h with port "8080" routes through h:8080. A non-numeric port
            // throws and falls back to the default client.
            if (!TextUtils.isEmpty(host)) {
                int p = 0;
                Logger.logDebug("TokenManager", "host: " + host + ",port: " + port);
                p = Integer.valueOf(port);
                HttpHost hHost = new HttpHost(host, p);
                params.setParameter(ConnRoutePNames.DEFAULT_PROXY, hHost);
            }

            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, "UTF-8");
            // 30000 ms gives 30 seconds for connecting and 30 seconds of inactivity while reading.
            HttpConnectionParams.setConnectionTimeout(params, 30000);
            HttpConnectionParams.setSoTimeout(params, 30000);
            // 设置我们的HttpClient支持HTTP和HTTPS两种模式
            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            // Only https uses the TLS factory; plain http URLs go through the ordinary socket
            // factory on port 80.
            registry.register(new Scheme("https", sf, 443));
            // Thread-safe so one client can serve concurrent requests.
            ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);
            return new DefaultHttpClient(ccm, params);
        } catch (Exception e) {
            // Any failure above yields a client with library defaults: no proxy route and none of
            // the timeouts set here.
            return new DefaultHttpClient();
        }
    }

}
