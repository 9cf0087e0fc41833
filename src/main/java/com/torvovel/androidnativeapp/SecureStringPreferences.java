/*
 * Keeps string values in private SharedPreferences, encrypted with AES under a key that the
 * Android keystore holds or protects. On API 23+ the AES key lives in the keystore itself. On
 * older releases a random 16-byte AES key is wrapped with a keystore RSA key pair, and its Base64
 * ciphertext is kept in the same preferences under a reserved name. putString and getString go
 * through encrypt or decrypt, which fetch the key via getSymmetricKey and build a cipher in
 * getCipher. If getting the key throws, reinitialize wipes every preference and keystore entry and
 * creates fresh keys, so all earlier values are lost.
 */
package com.torvovel.androidnativeapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Calendar;
import java.util.Collections;
import java.util.Enumeration;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.x500.X500Principal;

public class SecureStringPreferences {

    /**
     * Reserved preference name for the wrapped AES key used below API 23. putString and getString
     * throw on it; deleteString does not check it.
     */
    public static final String ENCRYPTED_KEY_PREFERENCES_KEY = "____ENCRYPTED_KEY____";
    public static final String ANDROID_KEY_STORE = "AndroidKeyStore";

    private static final String CIPHER_TRANSFORMATION_AES_NO_PADDING = "AES/GCM/NoPadding";
    private static final String CIPHER_TRANSFORMATION_AES_PKCS = "AES/ECB/PKCS7Padding";
    private static final String KEYPAIR_ALIAS = "KEYPAIR_ALIAS";
    private static final String CIPHER_TRANSFORMATION_RSA = "RSA/ECB/PKCS1Padding";
    private static final String SYMMETRIC_KEY_ALIAS = "SYMMETRIC_KEY_ALIAS";
    /**
     * Used only in getCipher, for values stored without their own IV on API 23+. It is 12 bytes,
     * the same as IV_LENGTH.
     */
    private static final byte[] FIXED_IV = new byte[] { 37, 54, 74, 31, 86, 24, 115, 40, 17, 104, 55, 47 };
    private static final int IV_LENGTH = 12;
    /**
     * A colon never occurs in Base64 text, so the first colon in a stored value always separates
     * the IV from the ciphertext.
     */
    private static final String IV_SEPARATOR = ":";
    private final Context mContext;
    private SharedPreferences mPreferences;
    /**
     * Stops recursion: reinitialize calls getSymmetricKey, and that method's catch block would
     * otherwise call reinitialize again.
     */
    private boolean mReinitializing;

    public SecureStringPreferences(Context context, String preferencesName) {
        mContext = context;
        mPreferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        // Loads or creates the key at construction, so a broken keystore is wiped here rather than
        // on the first read.
        getSymmetricKey();
    }

    /**
     * Runs on every encrypt and decrypt. If this attempt throws, reinitialize clears everything
     * and tries once again, but this call still returns null.
     */
    private Key getSymmetricKey() {
        Key ret = null;
        try {
            KeyStore keystore = KeyStore.getInstance(ANDROID_KEY_STORE);
            // The AndroidKeyStore provider is loaded with a null parameter, with no stream and no
            // password.
            keystore.load(null);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ret = initSymmetricKey(keystore);
            } else {
                ret = initEncryptedSymmetricKey(mContext, keystore);
            }
            
        } catch (Exception e) {
            Log.e(getClass().getName(), ">>>> Failed to getSymmetricKey crypto to secure shared preferences", e);
            // Only the outer failure starts a reset. A failure in the nested call made by
            // reinitialize is only logged and returns null.
            if (!mReinitializing) {
                reinitialize();
            }
        }
        return ret;
    }

    /**
     * Generates the AES key under SYMMETRIC_KEY_ALIAS only when the alias is absent, then returns
     * the stored entry, so every call reuses the same key.
     */
    @RequiresApi(api = Build.VERSION_CODES.M) private Key initSymmetricKey(KeyStore keyStore) throws Exception {
        if (!keyStore.containsAlias(SYMMETRIC_KEY_ALIAS)) {
            KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, ANDROID_KEY_STORE);
            keyGenerator.init(new KeyGenParameterSpec.Builder(SYMMETRIC_KEY_ALIAS,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT).setBlockModes(
                    KeyProperties.BLOCK_MODE_GCM)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                    .setRandomizedEncryptionRequired(false)
                    .build());

            keyGenerator.generateKey();
        }
        return keyStore.getKey(SYMMETRIC_KEY_ALIAS, null);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2) private Key initEncryptedSymmetricKey(
            Context context,
            KeyStore keyStore) throws Exception {

        // Regenerates when either half is missing: the RSA pair without the wrapped key, or the
        // wrapped key without the pair, cannot produce the AES key.
        if (!keyStore.containsAlias(KEYPAIR_ALIAS) || mPreferences.getString(
                ENCRYPTED_KEY_PREFERENCES_KEY,
                null) == null) {
            // Clears every keystore alias and the old wrapped key before the new pair is created
            // under KEYPAIR_ALIAS.
            resetCrypto();

            Calendar start = Calendar.getInstance();
            Calendar end = Calendar.getInstance();
            // KeyPairGeneratorSpec needs a validity window for the self-signed certificate; here
            // it runs from now to 30 years ahead.
            end.add(Calendar.YEAR, 30);
            KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(context).setAlias(KEYPAIR_ALIAS)
                    .setSubject(new X500Principal("CN=" + KEYPAIR_ALIAS))
                    .setSerialNumber(BigInteger.ONE)
                    .setStartDate(start.getTime())
                    .setEndDate(end.getTime())
                    .build();
            KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA", ANDROID_KEY_STORE);
            kpg.initialize(spec);
            KeyPair initKeyPair = kpg.generateKeyPair();
            // Wraps a fresh AES key with the new public key. extractEncryptedSymmetricKey later
            // unwraps it with the matching private key.
            saveEncryptedSymmetricKey(initKeyPair);
        }
        return extractEncryptedSymmetricKey(keyStore);
    }

    private void saveEncryptedSymmetricKey(KeyPair keyPair) throws Exception {
        // 16 random bytes give an AES-128 key.
        byte[] symmetricKeyData = new byte[16];
        SecureRandom random = new SecureRandom();
        random.nextBytes(symmetricKeyData);

        Cipher inputCipher = Cipher.getInstance(CIPHER_TRANSFORMATION_RSA);
        inputCipher.init(Cipher.ENCRYPT_MODE, keyPair.getPublic());
        byte[] encryptedKeyData = inputCipher.doFinal(symmetricKeyData);
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(ENCRYPTED_KEY_PREFERENCES_KEY, Base64.encodeToString(encryptedKeyData, Base64.DEFAULT));
        // apply updates the in-memory preferences at once, so the getString in
        // extractEncryptedSymmetricKey sees the new value before it reaches disk.
        editor.apply();
    }

    private Key extractEncryptedSymmetricKey(KeyStore keyStore) throws Exception {
        String saved = mPreferences.getString(ENCRYPTED_KEY_PREFERENCES_KEY, null);
        // A missing or empty value leads to InvalidKeyException. getSymmetricKey catches it and
        // turns it into a full reinitialize.
        if (!TextUtils.isEmpty(saved)) {
            KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(KEYPAIR_ALIAS,
                    null);
            Cipher output = Cipher.getInstance(CIPHER_TRANSFORMATION_RSA);
            output.init(Cipher.DECRYPT_MODE, privateKeyEntry.getPrivateKey());
            byte[] encryptedKeyData = Base64.decode(saved, Base64.DEFAULT);
            byte[] decryptedKeyData = output.doFinal(encryptedKeyData);
            return new SecretKeySpec(decryptedKeyData, "AES");
        } else {
            throw new InvalidKeyException("Saved key missing from shared preferences");
        }
    }

    public void putString(String key, String value) {
        if (key == null) {
            return;
        }
        // Refuses the reserved name so callers cannot overwrite the wrapped AES key.
        if (key.compareTo(ENCRYPTED_KEY_PREFERENCES_KEY) == 0) {
            throw new RuntimeException("Illegal key used internally: " + ENCRYPTED_KEY_PREFERENCES_KEY);
        }
        // A null value deletes the entry instead of storing anything.
        if (value == null) {
            deleteString(key);
            return;
        }
        SharedPreferences.Editor editor = mPreferences.edit();
        try {
            // If encrypt returns null because no key is available, putString with null removes the
            // key in SharedPreferences. If encrypt throws, nothing is put and the old value stays.
            editor.putString(key, encrypt(value));
        } catch (Exception e) {
            Log.i(getClass().getSimpleName(), ">>>> Error saving encrypted value", e);
        }
        editor.apply();
    }

    private void reinitialize() {
        // Set before anything can fail, so the nested getSymmetricKey call below cannot start a
        // second reinitialize.
        mReinitializing = true;
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.clear(); // remove stored values...they are old
        editor.apply();
        try {
            // Below API 23 this also deletes the wrapped key entry, which clear has already
            // removed.
            resetCrypto();
        } catch (Exception e) {
            Log.i(getClass().getSimpleName(), ">>>> Could not reset crypto", e);
        }
        // Builds fresh keys now, so the next encrypt finds a working key.
        getSymmetricKey();
        mReinitializing = false;
    }

    public String getString(String key) {
        if (key == null) {
            return null;
        }
        if (key.compareTo(ENCRYPTED_KEY_PREFERENCES_KEY) == 0) {
            throw new RuntimeException("Illegal key used internally: " + ENCRYPTED_KEY_PREFERENCES_KEY);
        }
        String ret = mPreferences.getString(key, null);
        // A missing or empty entry returns null. A decrypt failure also returns null and leaves
        // the stored value in place.
        if (ret != null && ret.length() != 0) {
            try {
                ret = decrypt(ret);
            } catch (Exception e) {
                Log.i(getClass().getSimpleName(), ">>>> Error decrypting saved value", e);
                return null;
            }
        } else {
            return null;
        }
        return ret;
    }

    public void deleteString(String key) {
        if (key == null) {
            return;
        }
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.remove(key);
        editor.apply();
    }

    private String encrypt(String value) throws InvalidAlgorithmParameterException, NoSuchAlgorithmException,
            InvalidKeyException, NoSuchPaddingException, UnsupportedEncodingException, BadPaddingException,
            IllegalBlockSizeException {

        if (value == null) {
            return null;
        }
        // Each value gets its own random IV, stored before the ciphertext.
        byte[] iv = new byte[IV_LENGTH];
        // 12 random bytes per value, the IV length that GCM expects by default.
        new SecureRandom().nextBytes(iv);
        Cipher c = getCipher(Cipher.ENCRYPT_MODE, iv);
        if (c == null) {
            return null;
        }
        // GCM appends a 128-bit tag, so a 3-byte UTF-8 value such as "abc" becomes 19 bytes of
        // output.
        byte[] encodedBytes = c.doFinal(value.getBytes("UTF-8"));
        // The IV is encoded without line wrapping, so its 12 bytes become 16 characters placed
        // directly before the colon separator.
        return Base64.encodeToString(iv, Base64.NO_WRAP) + IV_SEPARATOR + Base64.encodeToString(encodedBytes, Base64.DEFAULT);
    }

    private String decrypt(String value) throws InvalidAlgorithmParameterException, NoSuchAlgorithmException,
            InvalidKeyException, NoSuchPaddingException, BadPaddingException, IllegalBlockSizeException,
            UnsupportedEncodingException {
        if (value == null || value.length() == 0) {
            return null;
        }
        // A value stored without its own IV is read as it was written.
        int split = value.indexOf(IV_SEPARATOR);
        // When there is no separator, split is -1 and a null IV is passed, which sends getCipher
        // down the fallback path.
        Cipher c = getCipher(Cipher.DECRYPT_MODE, split < 0 ? null : Base64.decode(value.substring(0, split), Base64.DEFAULT));
        if (c == null) {
            return null;
        }
        // With split at -1, substring(0) is the whole string, so a value with no IV is decoded
        // entirely as ciphertext.
        byte[] decrypted = c.doFinal(Base64.decode(value.substring(split + 1), Base64.DEFAULT));
        return new String(decrypted, "UTF-8");
    }

    /**
     * Fetches the key each time, so a key failure here can wipe all stored values. Returns null
     * when no key is available. A value with its own IV uses GCM with a 128-bit tag; one stored
     * without an IV used the fixed IV on API 23+ and ECB with PKCS7 padding on older releases.
     */
    private Cipher getCipher(int opmode, byte[] iv) throws NoSuchPaddingException, NoSuchAlgorithmException,
            InvalidAlgorithmParameterException, InvalidKeyException {
        Key sKey = getSymmetricKey();
        if (sKey == null) {
            return null;
        }
        Cipher c = null;

        // Choice of cipher: a value with an IV uses GCM on any release; no IV on API 23+ uses GCM
        // with FIXED_IV; no IV below API 23 uses ECB.
        if (iv != null || Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            c = Cipher.getInstance(CIPHER_TRANSFORMATION_AES_NO_PADDING);
            // 128 is the GCM tag length in bits, and it must match between encrypt and decrypt.
            c.init(opmode, sKey, new GCMParameterSpec(128, iv != null ? iv : FIXED_IV));
        } else {
            c = Cipher.getInstance(CIPHER_TRANSFORMATION_AES_PKCS);
            // ECB mode takes no IV parameter.
            c.init(opmode, sKey);
        }
        return c;
    }

        /**
         * Deletes every alias this app has in AndroidKeyStore, not only the two named here. Below
         * API 23 it also drops the wrapped key, which is useless once its RSA pair is gone.
         */
        private void resetCrypto() throws Exception {
            KeyStore keyStore = KeyStore.getInstance(ANDROID_KEY_STORE);
            keyStore.load(null);
            Enumeration<String> aliases = keyStore.aliases();
            for (String alias : Collections.list(aliases)) {
                keyStore.deleteEntry(alias);
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                deleteString(ENCRYPTED_KEY_PREFERENCES_KEY);
            }

        }

    /**
     * Exposes the same put, delete and get operations under different method names.
     */
    public interface SecureStringPreferencesProvider {
        void putSecureString(String key, String value);
        void deleteSecureString(String key);
        String getSecureString(String key);
    }
}
