/*
 * Two-way text encryption where encrypt and decrypt both get the same AES key from getKey. decrypt
 * only accepts text laid out exactly as encrypt writes it, so the pair must be used together. Any
 * failure, such as bad Base64, short input or a wrong padding, surfaces as an exception to the
 * caller.
 */
package com.garrolia.helpers;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC with a key derived from the app's fixed seed. Each encryption uses a fresh random IV,
 * which is kept in front of the ciphertext; the result is Base64 text.
 */
public class SimpleCrypto {
    private static final String SEED = "com.garrolia.credentials";
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    public static String encrypt(String cleartext) throws Exception {
        // 16 bytes is the AES block size, which CBC needs as the length of its IV.
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, getKey(), new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(cleartext.getBytes("UTF-8"));
        // The output holds bytes 0 to 15 for the IV and the ciphertext after them. For example, 5
        // bytes of UTF-8 pad to one 16-byte block, so out is 32 bytes and the Base64 text is 44
        // characters.
        byte[] out = new byte[iv.length + encrypted.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public static String decrypt(String encrypted) throws Exception {
        byte[] in = Base64.decode(encrypted, Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // The IV comes from the first 16 decoded bytes and the rest is ciphertext. Input shorter
        // than 16 bytes makes IvParameterSpec throw, and altered text usually fails in doFinal
        // with a padding error.
        cipher.init(Cipher.DECRYPT_MODE, getKey(), new IvParameterSpec(in, 0, 16));
        return new String(cipher.doFinal(in, 16, in.length - 16), "UTF-8");
    }

    private static SecretKeySpec getKey() throws Exception {
        // The key is the first 16 bytes of the SHA-256 digest of SEED, which makes it an AES-128
        // key. It is recomputed the same way on every call, so both directions always agree.
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(SEED.getBytes("UTF-8"));
        return new SecretKeySpec(hash, 0, 16, "AES");
    }
}
