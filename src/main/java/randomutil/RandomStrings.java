/*
 * Builds strings of the requested length, drawing each character uniformly from 62 letters and
 * digits with one shared SecureRandom.
 */
package randomutil;

import java.security.SecureRandom;

/** Random strings of letters and digits, for example unique upload names. */
public final class RandomStrings {
    private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    private RandomStrings() {
    }

    public static String generate(int length) {
        // Math.max keeps a negative length from throwing here; the loop then never runs and the
        // result is empty.
        final StringBuilder sb = new StringBuilder(Math.max(length, 0));
        for (int i = 0; i < length; i++) {
            // nextInt(62) gives an index from 0 to 61, so each character is equally likely.
            sb.append(ALPHABET.charAt(RANDOM.nextInt(ALPHABET.length())));
        }
        return sb.toString();
    }
}
