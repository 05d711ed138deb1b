// Stand-in for the in-app billing sample's Base64DecoderException: not served by a registry.
package com.android.vending.billing.util;

public class Base64DecoderException extends Exception {
    public Base64DecoderException(String message) {
        super(message);
    }
}
