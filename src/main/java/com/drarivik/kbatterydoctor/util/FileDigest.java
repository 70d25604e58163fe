/*
 * Computes a lowercase hex digest of a file's contents, using whatever MessageDigest algorithm the
 * caller names and reading the file in 1024-byte chunks. An unknown algorithm name throws
 * NoSuchAlgorithmException.
 */
package com.drarivik.kbatterydoctor.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 哈希实现
 */
public final class FileDigest
{
    /**
     * 16进制数字.
     */
    public static final char HEX_DIGITS[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

    /**
     * 取得文件签名.
     *
     * @param filename the filename
     * @param algorithm the algorithm
     * @return 文件签名
     * @throws IOException 
     * @throws NoSuchAlgorithmException 
     */
    public static String fileDigest(String filename, String algorithm) throws IOException, NoSuchAlgorithmException
    {
        InputStream fis = new FileInputStream(filename);
        try
        {
            byte[] buffer = new byte[1024];
            MessageDigest md5 = MessageDigest.getInstance(algorithm);
            int numRead = 0;
            while ((numRead = fis.read(buffer)) > 0)
            {
                md5.update(buffer, 0, numRead);
            }
            // The result has two characters per digest byte, so MD5 gives 32 characters and SHA-1
            // gives 40.
            return toHex(md5.digest());
        }
        finally
        {
            // Runs even when getInstance or a read throws, so the file handle is always released.
            fis.close();
        }
    }

    private static String toHex(byte[] buffer)
    {
        StringBuilder sb = new StringBuilder(buffer.length * 2);
        for (int i = 0; i < buffer.length; i++)
        {
            // Masking widens the signed byte to an int in 0..255 first; byte 0xA7 gives high
            // nibble 10, 'a', then low nibble 7, producing "a7".
            sb.append(HEX_DIGITS[(buffer[i] & 0xf0) >>> 4]);
            sb.append(HEX_DIGITS[buffer[i] & 0x0f]);
        }

        return sb.toString();
    }
}
