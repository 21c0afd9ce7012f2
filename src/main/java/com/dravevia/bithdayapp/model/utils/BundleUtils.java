/*
 * Computes MD5-based signatures from parameter maps and secrets, and copies string maps into an
 * Android Bundle. Both signature methods build one string from key=value pairs plus secret
 * material and hash it with md5, which yields lowercase hex.
 */
package com.dravevia.bithdayapp.model.utils;

import android.os.Bundle;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

public class BundleUtils {

    private static final String TAG = BundleUtils.class.getSimpleName();

    /**
     * Pairs are joined with no separator, in the map's own iteration order, followed by
     * md5(sessionSecret + applicationKey), and the whole string is hashed again. A map iterating
     * {a=1, b=2} signs "a=1b=2" plus that inner hash.
     */
    public static String calculateOkSignature(Map<String, String> map, String applicationKey,
                                              String sessionSecret) {
        StringBuilder builder = new StringBuilder();
        for (String key : map.keySet()) {
            String value = map.get(key);
            builder.append(key).append("=").append(value);
        }
        builder.append(md5(sessionSecret + applicationKey));
        return md5(builder.toString());
    }

    /**
     * Same scheme, but with a leading prefix and the raw session secret appended instead of an
     * inner hash: start + "a=1b=2" + sessionSecret is hashed once.
     */
    public static String calculateMailSignature(String start, Map<String, String> map,
                                                String sessionSecret) {
        StringBuilder builder = new StringBuilder();
        builder.append(start);
        for (String key : map.keySet()) {
            String value = map.get(key);
            builder.append(key).append("=").append(value);
        }
        builder.append(sessionSecret);
        return md5(builder.toString());
    }

    /**
     * Returns the 32-character lowercase hex digest, or null if the MD5 algorithm is unavailable.
     */
    public static String md5(final String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.reset();
            // getBytes uses the platform default charset, so non-ASCII input hashes according to
            // that charset.
            digest.update(s.getBytes());
            byte[] messageDigest = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder(new BigInteger(1, messageDigest).toString(16));
            // BigInteger drops leading zero digits, so a digest starting with byte 0x0a prints as
            // 31 characters and gets one zero prepended.
            while (hexString.length() < 32) {
                hexString.insert(0, "0");
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            Crashlytics.logException(e);
            Log.e(TAG, e.getMessage(), e);
        }
        return null;
    }

    /**
     * Each entry becomes a string extra under the same key.
     */
    public static Bundle mapToBundle(Map<String, String> map) {
        Bundle bundle = new Bundle();
        for (String key: map.keySet()) {
            bundle.putString(key, map.get(key));
        }
        return bundle;
    }
}
