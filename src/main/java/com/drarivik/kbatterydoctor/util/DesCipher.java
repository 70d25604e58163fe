/*
 * Symmetric DES helpers in CBC mode with PKCS5 padding: encrypt turns a string into UTF-8 bytes
 * and ciphers them, and decrypt reverses this and decodes the result as UTF-8. Both use the same
 * fixed IV, so bytes from encrypt come back through decrypt only with the same key. Every cipher
 * failure is thrown to the caller rather than caught.
 */
package com.drarivik.kbatterydoctor.util;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 加密算法
 */
public final class DesCipher
{
    /**
     * Eight bytes, matching the DES block size that CBC requires for its IV; changing it makes
     * data encrypted earlier undecryptable.
     */
    private static byte[] iv = { 0x12, 0x34, 0x56, 0x78, (byte) 0x90, (byte) 0xAB, (byte) 0xCD, (byte) 0xEF };

    /**
     * Decrypt.
     *
     * @param data the data
     * @param key the key
     * @return the string
     * @throws javax.crypto.BadPaddingException the bad padding exception
     * @throws IllegalBlockSizeException the illegal block size exception
     * @throws UnsupportedEncodingException the unsupported encoding exception
     * @throws NoSuchAlgorithmException the no such algorithm exception
     * @throws InvalidKeyException the invalid key exception
     * @throws InvalidAlgorithmParameterException the invalid algorithm parameter exception
     * @throws NoSuchPaddingException 
     */
    public static String decrypt(byte[] data, byte[] key) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
    {
        // The key bytes go to the provider unchecked; a key it cannot use for DES makes init throw
        // InvalidKeyException.
        SecretKeySpec securekey = new SecretKeySpec(key, "DES");

        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        IvParameterSpec iv_Spec = new IvParameterSpec(iv);
        cipher.init(Cipher.DECRYPT_MODE, securekey, iv_Spec);

        // A wrong key or altered data usually surfaces here as BadPaddingException, and input
        // whose length is not a multiple of 8 gives IllegalBlockSizeException.
        byte[] byteRet = cipher.doFinal(data);
        return new String(byteRet, "UTF-8");
    }

    /**
     * Encrypt.
     *
     * @param data the data
     * @param key the key
     * @return the byte[]
     * @throws IllegalBlockSizeException the illegal block size exception
     * @throws javax.crypto.BadPaddingException the bad padding exception
     * @throws UnsupportedEncodingException the unsupported encoding exception
     * @throws NoSuchAlgorithmException the no such algorithm exception
     * @throws InvalidKeyException the invalid key exception
     * @throws InvalidAlgorithmParameterException the invalid algorithm parameter exception
     * @throws NoSuchPaddingException 
     */
    public static byte[] encrypt(String data, byte[] key) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
    {
        byte[] byteIn = data.getBytes("UTF-8");

        SecretKeySpec securekey = new SecretKeySpec(key, "DES");

        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        IvParameterSpec iv_Spec = new IvParameterSpec(iv);
        cipher.init(Cipher.ENCRYPT_MODE, securekey, iv_Spec);
        // Padding always adds 1 to 8 bytes, so 5 input bytes give 8 output bytes and 8 input bytes
        // give 16.
        return cipher.doFinal(byteIn);
    }
}
