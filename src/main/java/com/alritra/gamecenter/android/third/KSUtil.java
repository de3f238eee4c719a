/*
 * Encrypts and decrypts strings with one AES key held in the Android keystore under a fixed alias.
 * encrypt creates the key on first use, encrypts the UTF-8 bytes with AES/CBC/PKCS7, prepends the
 * IV and returns unpadded, unwrapped Base64. decrypt reverses this by splitting off the first 16
 * bytes as the IV, so it only reads output of encrypt made with the key still in the store.
 */
package com.alritra.gamecenter.android.third;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

public class KSUtil {

    private final static String ALIAS = "KeyStoreEncrypt";
    private final static int IV_BLOCK_SIZE = 16;
    private KeyStore mKeyStore;

    public KSUtil() {
        try {
            //获取 KeyStore 实例
            mKeyStore = KeyStore.getInstance("AndroidKeyStore");
            mKeyStore.load(null);
        } catch (Exception e) {
        }
    }

    //生成密钥。key Alias 作为 key 锁存密钥
    public void generateKey() throws Exception {
        // The key is created only when the alias is absent, so every call reuses the same key;
        // replacing it would leave earlier ciphertext unreadable.
        if (!mKeyStore.containsAlias(ALIAS)) {
            KeyGenerator keyGenerator = getKeyGenerator(ALIAS);
            keyGenerator.generateKey();
        }
    }

    public String encrypt(String sourceStr) throws Exception {
        generateKey();
        byte[] srcData = sourceStr.getBytes(StandardCharsets.UTF_8);
        byte[] encData = encryptAES(srcData, getSecretKey(ALIAS));
        // A 5-byte input pads to one 16-byte block, plus the 16-byte IV makes 32 bytes, which
        // encode to 43 characters with no '='; decrypt has to use the same flags.
        return  Base64.encodeToString(encData,Base64.NO_WRAP | Base64.NO_PADDING);
    }


    public String decrypt(String sourceStr) throws Exception {
        byte[] srcData = Base64.decode(sourceStr,Base64.NO_WRAP | Base64.NO_PADDING);
        byte[] decData = decryptAES(srcData,getSecretKey(ALIAS));
        return  new String(decData);
    }

    /**
     * The CBC mode and PKCS7 padding set here must match the transformation used in encryptAES and
     * decryptAES, because the keystore rejects a cipher whose mode or padding the key was not
     * created for.
     */
    private KeyGenerator getKeyGenerator(final String alias) throws Exception {
        //获取 KeyGenerator 实例
        KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        //生成密钥的配置
        keyGenerator.init(
                new KeyGenParameterSpec.Builder(
                        alias,
                        KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                        .setUserAuthenticationRequired(false)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                        .build());
        return keyGenerator;
    }

    private SecretKey getSecretKey(final String alias) throws Exception {
        // Keystore entries here carry no password; getEntry returns null for an unknown alias, so
        // decrypt before any encrypt fails at getSecretKey.
        KeyStore.PasswordProtection pp = new KeyStore.PasswordProtection(null);
        KeyStore.SecretKeyEntry ske = (KeyStore.SecretKeyEntry) mKeyStore.getEntry(alias, pp);
        return ske.getSecretKey();
    }

    private byte[] encryptAES(byte[] toBeEncrypted, SecretKey sk) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7PADDING");
            cipher.init(Cipher.ENCRYPT_MODE, sk);
            byte[] encryptedData = cipher.doFinal(toBeEncrypted);
            // init gets no IV, so the provider generates one; it is read back and stored ahead of
            // the ciphertext because decryptAES needs it.
            byte[] iv = cipher.getIV();
            byte[] encryptDataWithIV = new byte[iv.length+encryptedData.length];
            System.arraycopy(iv,0,encryptDataWithIV,0,iv.length);
            System.arraycopy(encryptedData,0,encryptDataWithIV,iv.length,encryptedData.length);
            return encryptDataWithIV;
        } catch (Exception e) {
        }
        return null;
    }

    private byte[] decryptAES(byte[] encryptData, SecretKey sk) {
        try {
            // IV_BLOCK_SIZE has to equal the AES block size used in encryptAES. Input shorter than
            // 16 bytes makes the second copy throw, and the method throws with that cause.
            byte[] iv = Arrays.copyOfRange(encryptData,0,IV_BLOCK_SIZE);
            byte[] decryptedData = Arrays.copyOfRange(encryptData,IV_BLOCK_SIZE,encryptData.length);

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7PADDING");
            cipher.init(Cipher.DECRYPT_MODE, sk,new IvParameterSpec(iv));
            return cipher.doFinal(decryptedData);
        } catch (Exception e) {
            // Any failure, such as a padding error from a different key or altered bytes, reaches
            // the caller as IllegalStateException with the original cause.
            throw new IllegalStateException("Decryption failed", e);
        }
    }
}
