/*
 * Hashes a string with MD5 and returns the 16 digest bytes as 32 lowercase hex characters.
 */
package unnamed;

import java.security.MessageDigest;

/**
 * Turns a path or URL into a stable file-name-safe key (hex MD5).
 */
public class KeyHasher {

    public String hash(String key) {
        if (key == null) {
            // A null key hashes the same as an empty string.
            key = "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Masking keeps each byte unsigned, so -1 becomes ff.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return String.valueOf(key.hashCode());
        }
    }
}
