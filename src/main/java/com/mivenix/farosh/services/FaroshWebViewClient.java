/*
 * Drives a WebView's page-load callbacks and TLS handshakes. Page start and finish events go to an
 * optional delegate, and client-certificate challenges are answered from a PKCS12 keystore bundled
 * as an asset. The constructor loads the private key and certificate chain once into fields that
 * onReceivedClientCertRequest later reads. If loading fails, those fields stay null and every
 * challenge is cancelled. Any server certificate error cancels the load.
 */
package com.mivenix.farosh.services;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.ClientCertRequest;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mivenix.farosh.libs.CurrentUserType;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

public final class FaroshWebViewClient extends WebViewClient {
    /**
     * Password that opens the bundled PKCS12 keystore; the same password is also used to unlock
     * each key entry.
     */
    private static final String KEY_STORE_PASSWORD = "KEYSTORE_PASSWORD_PLACEHOLDER";
    private static final String KEY_STORE_CLIENT_PATH = "client.p12";
    /**
     * Set by initPrivateKeyAndX509Certificate; null until then or if loading fails, and in that
     * case client-certificate requests are cancelled.
     */
    private X509Certificate[] certificatesChain;
    private PrivateKey clientCertPrivateKey;
    private CurrentUserType currentUser;
    /**
     * Receives page start and finish events; while null, those events are dropped.
     */
    @Nullable private Delegate delegate;

    public interface Delegate {
        /**
         * Called when a page starts loading.
         *
         * @param webViewClient The instance of this object.
         * @param url The uri of the new page.
         */
        void webViewOnPageStarted(@NonNull FaroshWebViewClient webViewClient, @Nullable String url);


        /**
         * Called when a page has finished loading.
         *
         * @param webViewClient The instance of this object.
         * @param url The uri of the new page.
         */
        void webViewOnPageFinished(@NonNull FaroshWebViewClient webViewClient, @Nullable String url);

        /**
         * Called when a page request is intercepted by the view client.
         *
         * @param webViewClient The instance of the view client.
         * @param url The uri of the page.
         */
        void webViewPageIntercepted(@NonNull FaroshWebViewClient webViewClient, @NonNull String url);

    }

    public FaroshWebViewClient(Context ctx) {
        this(ctx, null);
    }

    public FaroshWebViewClient(Context ctx, CurrentUserType currentUser) {
        // The keystore is read here, once per client, so the key material is ready before any
        // certificate request can arrive.
        initPrivateKeyAndX509Certificate(ctx.getApplicationContext());
        this.currentUser = currentUser;
    }

    public void setDelegate(@Nullable Delegate delegate) {
        this.delegate = delegate;
    }

    @Nullable
    public Delegate delegate() {
        return this.delegate;
    }

    @Override
    public void onPageStarted(@Nullable WebView view, @Nullable String url, @Nullable Bitmap favicon) {
        // The delegate can be replaced or cleared at any time, so each callback checks it before
        // forwarding.
        if(delegate != null) {
            delegate.webViewOnPageStarted(this, url);
        }
    }

    @Override
    public void onPageFinished(@NonNull WebView view, @NonNull String url) {
        if(delegate != null) {
            delegate.webViewOnPageFinished(this, url);
        }
    }

    private void initPrivateKeyAndX509Certificate(Context context) {
        try {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            InputStream ksIn = context.getResources().getAssets().open(KEY_STORE_CLIENT_PATH);
            ks.load(ksIn, KEY_STORE_PASSWORD.toCharArray());
            // Each alias overwrites the key and chain fields in turn; an alias whose key lookup
            // returns null is skipped before its chain is read.
            Enumeration<?> e = ks.aliases();
            while (e.hasMoreElements()) {
                String alias = (String) e.nextElement();
                this.clientCertPrivateKey = (PrivateKey) ks.getKey(alias, KEY_STORE_PASSWORD.toCharArray());
                if (this.clientCertPrivateKey == null) {
                    continue;// keystore password not match
                }
                Certificate[] certchain = ks.getCertificateChain(alias);
                // Copies the chain into an X509Certificate array, the type
                // ClientCertRequest.proceed takes; a non-X.509 entry throws ClassCastException,
                // which the catch below absorbs.
                this.certificatesChain = new X509Certificate[certchain.length];
                for (int i = 0; i < this.certificatesChain.length; i++) {
                    this.certificatesChain[i] = (X509Certificate) certchain[i];
                }
            }

        } catch (Exception e) {
            // Any failure (missing asset, wrong password, wrong entry type) is only logged,
            // leaving the fields with whatever was assigned before it.
            e.printStackTrace();
        }
    }

    /**
     * Called on API 21 and above when the server asks for a client certificate; proceeds only when
     * a key and a non-empty chain were both loaded, otherwise cancels the request.
     */
    @Override
    @TargetApi(21)
    public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
        if (this.clientCertPrivateKey == null || this.certificatesChain == null || this.certificatesChain.length == 0) {
            request.cancel();
        } else {

            {
                request.proceed(this.clientCertPrivateKey, this.certificatesChain);
            }
        }
    }

    /**
     * Every TLS certificate error is answered by cancelling, so a page whose server certificate
     * fails validation does not load.
     */
    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        handler.cancel();
    }
}
