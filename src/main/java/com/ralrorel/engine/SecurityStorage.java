/*
 * Reads and writes account passwords and named user data through AccountHelper, and migrates
 * passwords still kept in app preferences in an older encrypted form. getPassword first looks for
 * a preference stored under the crypto ID. It decrypts that value with the AndroidKeyStore RSA
 * private key of the same alias, rewrites the result through setPassword and deletes the
 * preference. When there is no preference or decryption fails, it reads the password from
 * AccountHelper instead. The key store is loaded lazily and kept for the object's lifetime.
 */
package com.ralrorel.engine;

import android.util.Base64;

import com.ralrorel.account.AccountHelper;
import com.ralrorel.acronistrueimage.AppContext;
import com.ralrorel.engine.interfaces.ISecurityStorage;
import com.ralrorel.utils.AppHelper;
import com.ralrorel.utils.LogUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.cert.CertificateException;
import java.util.ArrayList;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;

public class SecurityStorage implements ISecurityStorage {
    private static final String LOG_TAG = SecurityStorage.class.getName();

    private static final String ANDROID_KEYSTORE_PROVIDER = "AndroidKeyStore";
    private static final String TRANSFORMATION_ALGORITHM = "RSA/None/PKCS1Padding";

    private KeyStore keyStore = null;

    @Override
    public String getPassword(String cryptoId) {

        String res = null;
        String data = AppHelper.getAppPreferences().getString(cryptoId, null);
        if (data != null) {
            res = decryptString(cryptoId, data);
        }
        // The decrypted legacy value is written in the new form before the preference is removed,
        // so at each step at least one copy exists. If decryption fails, the preference is left in
        // place and the AccountHelper value is returned.
        if (res != null) {
            /* Save in new format, remove old */
            setPassword(cryptoId, res);
            AppHelper.getAppPreferences().edit().remove(cryptoId).apply();
        } else {
            /* Read using new API */
            res = AccountHelper.getPassword(AppContext.getApplication(), cryptoId);
        }
        return res;
    }

    @Override
    public String getData(String cryptoId, String dataName) {
        return AccountHelper.getUserData(AppContext.getApplication(), cryptoId, dataName);
    }

    @Override
    public void setPassword(String cryptoId, String password) {
        AccountHelper.setPassword2(AppContext.getApplication(), cryptoId, password);
    }

    @Override
    public void setData(String cryptoId, String dataName, String data) {
        AccountHelper.setUserData2(AppContext.getApplication(), cryptoId, dataName, data);
    }

    /**
     * The key alias equals the crypto ID used as the preference key. Bytes are read one at a time
     * through the cipher stream into a list, then copied into an array and decoded as UTF-8. Any
     * exception is logged and turns into null. This includes a missing key entry, where getEntry
     * yields null and the getPrivateKey call then throws.
     */
    private String decryptString(String alias, String data) {
        try {
            KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) getKeyStore().getEntry(alias, null);

            PrivateKey privateKey = privateKeyEntry.getPrivateKey();

            Cipher cipher = Cipher.getInstance(TRANSFORMATION_ALGORITHM);

            cipher.init(Cipher.DECRYPT_MODE, privateKey);

            CipherInputStream cipherInputStream = new CipherInputStream(
                    new ByteArrayInputStream(Base64.decode(data, Base64.DEFAULT)), cipher);
            ArrayList<Byte> values = new ArrayList<>();
            int nextByte;
            while ((nextByte = cipherInputStream.read()) != -1) {
                values.add((byte)nextByte);
            }
            cipherInputStream.close();

            byte[] bytes = new byte[values.size()];
            for(int i = 0; i < bytes.length; i++) {
                bytes[i] = values.get(i);
            }

            return new String(bytes, 0, bytes.length, "UTF-8");
        } catch (Exception e) {
            LogUtils.e(LOG_TAG, String.format("Failed to decrypt string: %s", e.getMessage()), e);
            return null;
        }
    }

    /**
     * AndroidKeyStore needs load(null) before use; the loaded instance is cached in the field so
     * later calls skip that step.
     */
    private KeyStore getKeyStore() throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        if (keyStore == null) {
            keyStore = KeyStore.getInstance(ANDROID_KEYSTORE_PROVIDER);
            keyStore.load(null);
        }
        return keyStore;
    }
}
