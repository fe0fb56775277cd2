/*
 * Makes lowercase hex MD5 digests and the request code: parameters are sorted by key, joined as
 * k=v with "&", and the game key is appended before hashing.
 */
package com.fenranix.auth.utils;

import com.fenranix.auth.SuperSDKManager;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

public class EncryptionUtils {

    /**
     * @return 字串的 MD5 (小寫 16 進位)
     */
    public static String md5(String content) {
        try {
            // The string is hashed as UTF-8 bytes, so Chinese text gives the same digest on every
            // device.
            byte[] digest = MessageDigest.getInstance("MD5").digest(content.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // "& 0xff" turns the signed byte into 0–255, and "%02x" pads it to two digits. A
                // 16-byte digest becomes 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must supply MD5, so this checked exception is rethrown unchecked
            // rather than declared.
            throw new IllegalStateException(e);
        }
    }

    /**
     * 驗證碼：欄位依 key 排序，以 k=v 用 & 串接，再接上 game key，取 MD5
     */
    public static String md5VerifyCode2(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        // A TreeMap orders keys by natural String order, so the input map's order does not matter.
        // Example: {b=2, a=1} gives "a=1&b=2" and then the game key, with no separator. A null
        // value is appended as "null".
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return md5(sb.append(SuperSDKManager.gameKey).toString());
    }
}
