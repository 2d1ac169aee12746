package com.landarel.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Password digest shared by the client, the server, InitDb and the web portal: the MD5 of the
 * password's UTF-8 bytes as 32 lower-case hex digits (fits User.MAX_SIZE_PASSWORD, no spaces).
 */
public class HashUtil
{
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    public static String digest(String text)
    {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuffer sb = new StringBuffer(hash.length * 2);
            for (int i = 0; i < hash.length; i++) {
                sb.append(HEX[(hash[i] >> 4) & 0x0F]).append(HEX[hash[i] & 0x0F]);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e.getMessage());
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e.getMessage());
        }
    }
}
