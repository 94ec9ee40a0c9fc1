/*
 * Decides whether TLS peers are trusted by combining a trust manager built from a caller-supplied
 * KeyStore with the platform's default one, plus a pin check against entries kept in local
 * preferences. For server chains, it first looks for any certificate in the chain that matches a
 * stored pin (an MD5 fingerprint or a full certificate) and whose lower part of the chain is
 * signed up to it; such a chain is accepted at once. Otherwise the local trust manager decides,
 * and if it throws CertificateException the default one gets the final say. Client chains skip the
 * pin check, and the accepted issuers of both managers are merged.
 */
package com.ralrorel.utils;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Iterator;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.json.JSONException;

public class CustomTrustManager implements X509TrustManager
{
    private static final String TAG = CustomTrustManager.class.getSimpleName();

    /**
     * Holds anchors from the key store given to the constructor; it is consulted before the
     * default manager in both check methods.
     */
    private X509TrustManager LocalTrustManager;
    /**
     * Holds the platform's default trust anchors; it is used only after the local manager has
     * thrown CertificateException.
     */
    private X509TrustManager DefaultTrustManager;

    public CustomTrustManager(KeyStore keyStore) throws KeyStoreException, NoSuchAlgorithmException
    {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init(keyStore);
        LocalTrustManager = GetX509TrustManager(factory);

        factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // The cast selects the init(KeyStore) overload, and a null key store makes the factory
        // fall back to the system's default trust store.
        factory.init((KeyStore)null);
        DefaultTrustManager = GetX509TrustManager(factory);
    }

    /**
     * Returns the first X509TrustManager the factory offers, or null when it offers none.
     */
    private X509TrustManager GetX509TrustManager(TrustManagerFactory factory)
    {
        X509TrustManager trustManager = null;
        for (TrustManager m : factory.getTrustManagers())
        {
            if (m instanceof X509TrustManager)
            {
                trustManager = (X509TrustManager)m;
                break;
            }
        }
        return trustManager;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException
    {
        try
        {
            LocalTrustManager.checkClientTrusted(chain, authType);
        }
        catch (CertificateException e)
        {
            // A failure from the local store is swallowed here, so the default store's verdict,
            // including its exception, becomes the result.
            DefaultTrustManager.checkClientTrusted(chain, authType);
        }
    }

    @Override
    public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException
    {
        try
        {
            boolean verify = false;
            // For [leaf, intermediate, root] where only the intermediate matches a pin, i=1 passes
            // once the leaf verifies against the intermediate's key. A pinned leaf at i=0 passes
            // with no signature check at all. A null chain skips the loop and goes straight to the
            // local manager.
            for (int i = 0; certs != null && i < certs.length; i++)
            {
                verify = verifyCertificate(certs[i]) && isChainSignedUpTo(certs, i);
                if (verify) {
                    break;
                }
            }

            if(verify) {
                return;
            }

            // This is reached only when no certificate matched a pin.
            LocalTrustManager.checkServerTrusted(certs, authType);
        }
        catch (CertificateException e)
        {
            DefaultTrustManager.checkServerTrusted(certs, authType);
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers()
    {
        X509Certificate[] local = LocalTrustManager.getAcceptedIssuers();
        X509Certificate[] deflt = DefaultTrustManager.getAcceptedIssuers();
        // Local issuers come first, then default ones; duplicates are kept.
        X509Certificate[] result = new X509Certificate[local.length + deflt.length];

        System.arraycopy(local, 0, result, 0, local.length);
        System.arraycopy(deflt, 0, result, local.length, deflt.length);

        return result;
    }

    private boolean verifyCertificate(Certificate cert)
    {
        boolean verify = false;

        // Every stored preference is treated as a possible pin; a value that is missing as a
        // string is skipped.
        Iterator<String> iterator = AppHelper.getLocalPreference().getAll().keySet().iterator();
        String key;
        String pref;

        while (iterator.hasNext())
        {
            key = iterator.next();
            pref = AppHelper.getLocalPreference().getString(key, null);
            if (pref == null)
                continue;

            try
            {
                QrCodeHelper qrCode = new QrCodeHelper(pref);

                String fingerprint = qrCode.getCertificateFingerprint();
                if (fingerprint != null)
                {
                    MessageDigest digest;
                    // Base64 flag 0 is DEFAULT. The stored bytes must equal the MD5 digest of the
                    // certificate's DER encoding.
                    byte[] fp = Base64.decode(fingerprint, 0);

                    digest = MessageDigest.getInstance("MD5");
                    digest.update(cert.getEncoded());

                    if (Arrays.equals(fp, digest.digest()))
                    {
                        verify = true;
                        break;
                    }
                }

                String certificate = qrCode.getCertificate();
                if (certificate != null)
                {
                    Certificate cert2 = getCertificate(CertificateFactory.getInstance("X.509"), certificate);

                    // Certificate.equals compares encoded forms, so this matches only a
                    // byte-identical certificate.
                    if (cert.equals(cert2))
                    {
                        verify = true;
                        break;
                    }
                }
            }
            catch (JSONException | NoSuchAlgorithmException | CertificateException e)
            {
                // Skip the entry that could not be checked and go on with the next one
                LogUtils.e(TAG, "verifyCertificate", e);
            }
        }

        return verify;
    }

    private boolean isChainSignedUpTo(X509Certificate[] certs, int index)
    {
        try
        {
            // Checks that each certificate below index is signed by the next one's key; since the
            // caller passes index below certs.length, i+1 never passes the end. Any failing
            // signature returns false.
            for (int i = 0; i < index; i++)
            {
                certs[i].verify(certs[i + 1].getPublicKey());
            }
            return true;
        }
        catch (GeneralSecurityException e)
        {
            return false;
        }
    }

    private Certificate getCertificate(CertificateFactory cFactory, String cCertificate) throws CertificateException
    {
        InputStream input = null;
        // Removes only the PEM marker lines, leaving the Base64 body for decoding with the DEFAULT
        // flag.
        cCertificate = cCertificate.replace("-----BEGIN CERTIFICATE-----", "");
        cCertificate = cCertificate.replace("-----END CERTIFICATE-----", "");

        byte[] array = Base64.decode(cCertificate, 0);
        input = new ByteArrayInputStream(array);

        return cFactory.generateCertificate(input);
    }
}
