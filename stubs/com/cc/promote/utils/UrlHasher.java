// Stand-in for a utility of the com.cc.promote library (self-promotion / update glue), which can't be had here.
package com.cc.promote.utils;

import java.security.MessageDigest;

public class UrlHasher {
    /** MD5 of the URL in hex, used as a cache file name. */
    public String hash(String url) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest(url.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return String.valueOf(url.hashCode());
        }
    }
}
