package com.torletro.uma;

import android.util.Base64;

/**
 * Turns random bytes into an ID string: URL-safe Base64 on one line, with '~' as the padding
 * character. 32 bytes give 44 characters, the length UMAUniqueID accepts.
 */
final class IdEncoder
{
    private IdEncoder()
    {
    }

    static String encode(byte[] bytes)
    {
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP).replace('=', '~');
    }
}
