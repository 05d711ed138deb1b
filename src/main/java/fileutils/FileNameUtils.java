package fileutils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Names for cached downloads. */
public final class FileNameUtils {
    private FileNameUtils() {
    }

    /**
     * A file name that stands for the key (a URL) alone: the hex SHA-1 of the key, with the
     * extension of the key's last path segment when it has a short one. Equal keys give equal
     * names; different keys different ones.
     */
    public static String toFileName(String key) {
        String name;
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(key.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            name = sb.toString();
        } catch (NoSuchAlgorithmException e) {
            name = Integer.toHexString(key.hashCode());
        }
        String path = key;
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        String segment = path.substring(path.lastIndexOf('/') + 1);
        int dot = segment.lastIndexOf('.');
        if (dot > 0 && segment.length() - dot <= 5) {
            name += segment.substring(dot);
        }
        return name;
    }
}
