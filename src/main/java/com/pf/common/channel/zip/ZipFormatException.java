/*
 * Checked exception carrying only a message, for malformed zip data.
 */
package com.pf.common.channel.zip;

public class ZipFormatException extends Exception {
    private static final long serialVersionUID = 1L;

    public ZipFormatException(String message) {
        super(message);
    }
}
