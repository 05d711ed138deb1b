package com.torletro.youcammakeup.utility.networkcache;

/**
 * Failure used by getFromCache to report that nothing usable is stored. It carries no message
 * or cause.
 */
public final class CacheMissingException extends RuntimeException {
}
