/*
 * Holds the shared memory cache and a helper that turns a key into a lowercase hex MD5 digest of
 * its UTF-8 bytes, which ImageLoader uses as the file name for stored pictures.
 */
package app.core;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class DiskCache {
    public BitmapCacheHolder memoryCache;
    
    public DiskCache(BitmapCacheHolder memoryCache) {
        this.memoryCache = memoryCache;
    }
    
    public final static class KeyHasher { // NOT locale dependent
        public static String md5Hex(String key) throws UnsupportedEncodingException, NoSuchAlgorithmException {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] data = md.digest(key.getBytes("UTF-8"));

            StringBuilder result = new StringBuilder(data.length*2);
            for(byte b : data) {
                // Masking makes the byte unsigned, 0 to 255; a value such as 0x0a would print as
                // the single digit "a", so the padding below keeps two digits per byte and 32
                // characters overall.
                int i = (b&0xFF);
                if(i<0x10) {
                    result.append("0");
                }
                result.append(Integer.toHexString(i));
            }
            return result.toString();
        }
    }
}
